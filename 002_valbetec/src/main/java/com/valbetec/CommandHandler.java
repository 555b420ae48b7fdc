package com.valbetec;

import com.dseelab.pov.PovException;
import com.dseelab.pov.ffmpeg.FFmpegUtils;
import com.dseelab.pov.model.DeviceState;
import com.dseelab.pov.model.FileItem;
import com.dseelab.pov.model.VideoItem;
import com.dseelab.pov.socket.SocketHelper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * Handles the commands of one WebSocket session by turning them into calls on the device helper.
 * Replies go back as text with prefixes such as "deviceState:", "fileList:", "playList:",
 * "currentPlaylist:" or "currentVideo:", or as bare JSON. Many commands only log their result.
 * Every command blocks the calling thread for at least 500 ms.
 */
public class CommandHandler {

    /**
     * This helper is static, so every CommandHandler, and so every WebSocket session, drives the
     * same device connection. The constructor of each new handler connects it again, and
     * restartSystem or closeConnection called from one session also disconnects all the others.
     */
    public static SocketHelper mSocketHelper = new SocketHelper();

    public WebSocketSession session; // WebSocketSession для отправки сообщений

    private boolean looping = false; // Статус зацикливания
    private int repeat = 3; // Количество повторений
    // How often a play or playlist switch is tried before the device's refusal is accepted.
    private static final int MAX_ATTEMPTS = 10;

    // Конструктор, принимающий WebSocketSession
    public CommandHandler(WebSocketSession session) {
        // The session must be set before connecting, because a successful connect immediately
        // sends deviceState through it.
        this.session = session; // Устанавливаем сессию
        initializeConnection(); // Инициализируем соединение
    }
    private void initializeConnection() {
        connectToDevice(); // Подключаемся к устройству
    }

    /**
     * On success, deviceState is sent to the session and the thread then pauses 500 ms, so the
     * constructor blocks for at least that long.
     */
    public boolean connectToDevice() {
        boolean isSuccess = mSocketHelper.connect("DseeLab_60H_60002999");
        System.out.println("Результат подключения：" + isSuccess);
        if (isSuccess) {
            fullInformationAboutDevice();
        }
        return isSuccess;
    }

    private void fullInformationAboutDevice() {
            try {
                // Чтение состояния устройства
                readDeviceState();
                // Пауза в 500 мс
                Thread.sleep(500);

            } catch (InterruptedException e) {
                // Восстанавливаем статус прерывания потока
                Thread.currentThread().interrupt();
                System.err.println("Операция была прервана: " + e.getMessage());
                e.printStackTrace(); // Печатаем стек вызовов для отладки
            }
    }

    public void execute(Command command) {
        // Every command waits 500 ms first. When interrupted, the command still runs, but the
        // restored interrupt flag makes the next Thread.sleep in that command throw at once. For
        // example, playVideoFromPlaylist then returns at its first pause without doing anything.
        try {
            // Добавляем задержку в 500 мс перед каждой командой
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Восстанавливаем статус прерывания потока
            Thread.currentThread().interrupt();
            System.err.println("Операция была прервана: " + e.getMessage());
            e.printStackTrace(); // Печатаем стек вызовов для отладки
        }

        // The result of the reconnect is not checked, so the command is attempted even when the
        // device is still unreachable.
        if (!mSocketHelper.isConnect()) {
            System.out.println("Reconnecting..."); // Переподключение, если соединение с устройством потеряно
            connectToDevice(); // Повторное подключение
        }



        // A null method throws NullPointerException from the switch. An unknown method matches no
        // case, so nothing is done and nothing is sent back.
        switch (command.getMethod()) {
            case "start": {
                System.out.println("команда: start");
                openDevice();
                break;
            }
            case "stop": {
                System.out.println("команда: stop");
                closeDevice();
                break;
            }
            case "setLight": {
                System.out.println("команда: setLight");
                // Integer.parseInt here, and in the setAngle, playVideo, readPlayListItems and
                // setMotorSpeed cases, has no surrounding catch. A non-numeric or null argument
                // throws out of execute.
                int bright = Integer.parseInt(command.getArgs());
                boolean lightResult = mSocketHelper.setLight(bright);
                System.out.println("setLight result：" + lightResult);
                break;
            }
            case "setAngle": {
                int angle = Integer.parseInt(command.getArgs());
                boolean angleResult = mSocketHelper.setAngle(angle);
                System.out.println("setAngle result：" + angleResult);
                break;
            }
            case "openDevice": {
                System.out.println("команда: openDevice");
                openDevice();
                break;
            }
            case "closeDevice": {
                System.out.println("команда: closeDevice");
                closeDevice();
                break;
            }
            case "pausePlayer": {
                System.out.println("команда: pausePlayer");
                boolean pauseResult = mSocketHelper.pausePlayer();
                System.out.println("pausePlayer result：" + pauseResult);
                break;
            }
            // Unlike pausePlayer, this case has no braces, so resumeResult is declared in the scope
            // of the whole switch. A later case cannot declare another local with that name.
            case "resumePlayer":
                System.out.println("команда: resumePlayer");
                boolean resumeResult = mSocketHelper.resumePlayer();
                System.out.println("Результат запуска плеера：" + resumeResult);
                break;
            case "playVideo":{
                System.out.println("команда: playVideo");
                int videoIndex = Integer.parseInt(command.getArgs());
                playVideoByIndex(videoIndex);
                break;
            }
            case "readDeviceState":
                System.out.println("команда: readDeviceState");
                readDeviceState();
                break;
            case "readFileList":
                System.out.println("команда: readFileList");
                readFileList();
                break;
            case "readPlayList":
                System.out.println("команда: readPlayList");
                sendPlayList();
                break;
            case "setLooping":
                System.out.println("команда: setLooping");
                setLooping(command.getArgs());
                break;
            case "setRepeat":
                System.out.println("команда: setRepeat");
                setRepeat(command.getArgs());
                break;
            case "uploadFile":
                System.out.println("команда: uploadFile");
                uploadFile(command.getArgs());
                break;
            case "createPlaylist":
                System.out.println("команда: createPlaylist");
                createPlaylist(command.getArgs());
                break;
            case "addVideoToPlaylist": {
                System.out.println("команда: addVideoToPlaylist");
                try {
                    // Expects a JSON object with "playlistName" and "videoFileName". A missing key
                    // is only logged, and no reply is sent.
                    JSONObject jsonArgs = new JSONObject(command.getArgs());
                    String playlistName = jsonArgs.getString("playlistName");
                    String videoFileName = jsonArgs.getString("videoFileName");
                    addVideoToPlaylist(playlistName, videoFileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("Не удалось разобрать аргументы для addVideoToPlaylist");
                }
                break;
            }
            case "updateFileList":
                System.out.println("команда: updateFileList");
                updateFileList(command.getArgs());
                break;
            case "clearAllVideos":
                clearAllVideos();
                break;
            case "deleteVideo":
                deleteVideo(command.getArgs());
                break;
            case "usePlayList":
                usePlayList(command.getArgs());
                break;
            case "readPlayListItems": {
                System.out.println("команда: readPlayListItems");
                int playlistIndex = Integer.parseInt(command.getArgs());
                readPlayListItems(playlistIndex);
                break;
            }
            case "playVideoFromPlaylist":{
                try {
                                // Expects a JSON object with integer "playlistIndex" and
                                // "videoIndex".
                                JSONObject args = new JSONObject(command.getArgs());
                                int playlistIdx = args.getInt("playlistIndex");
                                int videoIdx = args.getInt("videoIndex");
                                playVideoFromPlaylist(playlistIdx, videoIdx);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("Failed to parse arguments for playVideoFromPlaylist");
                            }
                            break;
            }
            case "readCurrentPlayList":
                System.out.println("команда: readCurrentPlayList");
                readCurrentPlayList();
                break;
            case "readCurrentVideo": {
                System.out.println("команда: readCurrentVideo");
                int currentVideoIndex = mSocketHelper.readCurrentPosition();
                String currentVideoName = mSocketHelper.readCurrentName();
                // Same reply format as readCurrentPosition: "currentVideo:<index>;<name>".
                sendMessage("currentVideo:" + currentVideoIndex + ";" + currentVideoName);
                break;
            }
            case "setMotorSpeed": {
                int speed = Integer.parseInt(command.getArgs());
                setMotorSpeed(speed);
                break;
            }
            case "restartSystem":
                System.out.println("команда: restartSystem");
                restartSystem();
                break;
            case "setSwitchInterval":
                try {
                    // Преобразуем аргумент команды в число float (так как он пришел в формате float)
                    float intervalFloat = Float.parseFloat(command.getArgs());

                    // Округляем float значение до ближайшего целого (int)
                    int intervalInMillis = Math.round(intervalFloat);

                    // Вызываем метод для установки интервала с полученным значением
                    setSwitchInterval(intervalInMillis);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    System.out.println("Не удалось разобрать значение интервала: " + command.getArgs());
                }
                break;
            case "readAllPlaylists":
                System.out.println("команда: readAllPlaylists");
                readAllPlaylists();
                break;
            case "readCurrentPosition":
                System.out.println("команда: readCurrentPosition");
                readCurrentPosition();
                break;

        }
    }

    private void readDeviceState() {
        DeviceState deviceState = mSocketHelper.readDeviceState();
        try {
            // If serialization fails, "deviceState:{}" is still sent, so the client always gets a
            // reply with this prefix.
            String jsonDeviceState = new ObjectMapper().writeValueAsString(deviceState);
            sendMessage("deviceState:" + jsonDeviceState);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            sendMessage("deviceState:{}");
        }
    }
    private void readCurrentPlayList() {
        int currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
        sendMessage("currentPlaylist:" + currentPlaylistIndex);
    }

    private void readCurrentPosition() {
        int currentVideoIndex = mSocketHelper.readCurrentPosition();
        String currentVideoName = mSocketHelper.readCurrentName();

        // Отправляем номер и название текущего видео
        sendMessage("currentVideo:" + currentVideoIndex + ";" + currentVideoName);
    }

    public void readAllPlaylists() {
        // Получаем все плейлисты с устройства
        List<String> playListNames = mSocketHelper.readFileList();

        // Unlike sendPlayList, a null list sends no reply at all.
        if (playListNames == null) {
            System.out.println("Не удалось получить список плейлистов.");
            return;
        }

        JSONObject allPlaylists = new JSONObject();

        // Для каждого плейлиста читаем его содержимое
        for (int i = 0; i < playListNames.size(); i++) {
            List<FileItem> playlistItems = mSocketHelper.readPlayList(i);

            // A playlist that cannot be read is left out, so keys can have gaps, for example
            // {"0":[...],"2":[...]}.
            if (playlistItems == null) {
                System.out.println("Не удалось получить элементы плейлиста для индекса: " + i);
                continue;
            }

            // Создаем JSON массив для хранения видеофайлов текущего плейлиста
            JSONArray videoArray = new JSONArray();

            // Перебираем все видео в плейлисте и сохраняем их в JSON массив
            for (FileItem item : playlistItems) {
                videoArray.put(item.getFileName());
            }

            // Добавляем плейлист в основной JSON объект
            allPlaylists.put(String.valueOf(i), videoArray);
        }

        // Отправляем JSON через WebSocket
        sendMessage(allPlaylists.toString());
    }


    /**
     * The device is closed before the connection, because closeDevice needs the connection. If the
     * pause is interrupted, the method returns still disconnected, and the next execute call tries
     * to reconnect if isConnect reports no connection.
     */
    public void restartSystem() {
        System.out.println("Перезагрузка системы...");
        closeDevice();
        // Закрываем подключение к устройству
        closeConnection();
        try{
            Thread.sleep(500); // Пауза в 500 мс
        } catch (InterruptedException e) {
            // Восстанавливаем статус прерывания потока
            Thread.currentThread().interrupt();
            System.out.println("Поток был прерван. Завершение выполнения метода.");
            return; // Завершаем выполнение метода
        }
        // Повторно подключаемся к устройству
        connectToDevice();

        System.out.println("Система перезагружена.");
    }

    private void readFileList() {
        // These two reads only feed the log lines below; they do not change the reply.
        int currentPosition = mSocketHelper.readCurrentPosition();
        System.out.println("cp:" + currentPosition);
        String currentName = mSocketHelper.readCurrentName();
        System.out.println("curn:" + currentName);
        // The reply is "fileList:" followed by three fields per video: name;size;period. For two
        // videos: "fileList:a.mp4;100;5;b.mp4;200;7". A null field becomes an empty field, so the
        // field count stays three per video.
        List<VideoItem> videoList = mSocketHelper.readVideoList(); // Получаем список видео
        if (videoList != null && !videoList.isEmpty()) {
            System.out.println("Список необработанных видеофайлов, полученных с устройства: " + videoList);

            // Создаем строку с данными, отформатированными в нужном виде
            StringBuilder videoListString = new StringBuilder();
            for (VideoItem videoItem : videoList) {
                // Проверка на null для каждого поля и замена на пустую строку
                String fileName = videoItem.getFileName() != null ? videoItem.getFileName() : "";
                String fileSize = videoItem.getFileSize() != null ? videoItem.getFileSize() : "";
                String period = videoItem.getPeriod() != null ? videoItem.getPeriod() : "";

                // Добавляем данные, разделенные точкой с запятой
                videoListString.append(fileName).append(";")
                        .append(fileSize).append(";")
                        .append(period).append(";");
            }

            // Удаляем последний символ ";" (если он есть)
            if (videoListString.length() > 0 && videoListString.charAt(videoListString.length() - 1) == ';') {
                videoListString.setLength(videoListString.length() - 1);
            }

            // Empties the fields that hold the text "null"; a name that only contains it stays.
            String formattedVideoList = videoListString.toString().replaceAll("(?<=^|;)null(?=;|$)", "");

            // Выводим итоговую строку для проверки
            System.out.println("Formatted video list: " + formattedVideoList);

            // Отправляем отформатированную строку
            sendMessage("fileList:" + formattedVideoList);
        } else {
            System.out.println("Видео список пуст или не был получен.");
            sendMessage("fileList:"); // Отправляем пустое значение
        }
    }

    /**
     * Метод для отправки списка плейлистов
     */
    private void sendPlayList() {
        List<String> playList = mSocketHelper.readFileList(); // Получаем список плейлистов

        // A null list and an empty list both reply "playList:", so the client cannot tell them
        // apart.
        if (playList == null) {
            System.out.println("Не удалось получить список плейлистов. Список равен null.");
            sendMessage("playList:"); // Возвращаем пустое значение, если null
        } else if (playList.isEmpty()) {
            System.out.println("Список плейлистов пуст.");
            sendMessage("playList:"); // Возвращаем пустое значение, если список пуст
        } else {
            // Если список не пуст, продолжаем обработку
            System.out.println("Длина плейлиста: " + playList.size());
            // Names are joined with ";", for example "playList:a;b". A name that contains ";"
            // splits into two on the receiving side.
            sendMessage("playList:" + String.join(";", playList)); // Отправляем список через WebSocket
        }
    }

    /**
     * Holds the same playlistIndex and videoIndex pair that the playVideoFromPlaylist case reads
     * from its JSON arguments.
     */
    public static class PlaylistCommandArgs {
        private int playlistIndex;
        private int videoIndex;

        // Геттеры и сеттеры
        public int getPlaylistIndex() {
            return playlistIndex;
        }

        public void setPlaylistIndex(int playlistIndex) {
            this.playlistIndex = playlistIndex;
        }

        public int getVideoIndex() {
            return videoIndex;
        }

        public void setVideoIndex(int videoIndex) {
            this.videoIndex = videoIndex;
        }
    }

    /**
     * Only logs the outcome; no reply goes to the session.
     */
    public void setMotorSpeed(int speed) {
        boolean result = mSocketHelper.setMotorSpeed(speed);
        if (result) {
            System.out.println("Скорость вращения двигателя установлена на: " + speed);
        } else {
            System.out.println("Не удалось установить скорость вращения двигателя: " + speed);
        }
    }

    public void setSwitchInterval(int interval) {
        boolean result = mSocketHelper.setSwitchInterval(interval);
        if (result) {
            System.out.println("Установлен интервал переключения: " + interval);
        } else {
            System.out.println("Не удалось установить интервал переключения: " + interval);
        }
    }

    private void deleteVideo(String args) {
        try {
            int videoIndex = Integer.parseInt(args); // args содержит индекс видео для удаления
            boolean result = mSocketHelper.deleteVideo(videoIndex);
            if (result) {
                System.out.println("Видео успешно удалено в индексе: " + videoIndex);
            } else {
                System.out.println("Не удалось удалить видео по индексу: " + videoIndex);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("Не удалось разобрать аргументы для deleteVideo");
        }
    }

    private void clearAllVideos() {
        boolean result = mSocketHelper.clearAllVideo(); // Вызываем метод очистки всех видео
        if (result) {
            System.out.println("Все видео успешно очищены");
        } else {
            System.out.println("Не удалось очистить все видео");
        }
    }

    private void setLooping(String args) {
        try {
            // Boolean.parseBoolean never throws. Only "true" in any letter case gives true;
            // anything else, including null, gives false.
            boolean looping = Boolean.parseBoolean(args); // Парсим аргументы в boolean
            mSocketHelper.setLooping(looping); // Устанавливаем зацикливание
            System.out.println("Зацикливание установлено на: " + looping);

            // The looping state is read back from the device only for the log line.
            System.out.println("Вывод с устройства, подтверждающий статус зацикливания:" + mSocketHelper.isLooping());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Не удалось разобрать аргументы для setLooping");
        }
    }

    private void setRepeat(String args) {
        try {
            int repeat = Integer.parseInt(args); // Парсим количество повторений
            mSocketHelper.setRepeat(repeat); // Устанавливаем количество повторений
            System.out.println("Повторение установле на: " + repeat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("Не удалось разобрать аргументы для setRepeat");
        }
    }

    /**
     * Метод для обновления списка файлов в плейлисте
     */
    public void updateFileList(String jsonArgs) {
        try {
            // Парсинг JSON строки в объект JSONObject
            JSONObject args = new JSONObject(jsonArgs);

            // Извлечение имени плейлиста и списка видеофайлов из JSON
            String playlistName = args.getString("playlistName");
            JSONArray videoArray = args.getJSONArray("videoList");

            // Преобразование JSONArray в список объектов FileItem
            List<FileItem> videoList = new ArrayList<>();
            // Each video object needs fileName, fileSize and repeatCount. A missing key throws
            // JSONException, which aborts the whole update before anything is written to the
            // device.
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject videoObj = videoArray.getJSONObject(i);
                FileItem fileItem = new FileItem();
                fileItem.setFileName(videoObj.getString("fileName"));
                fileItem.setFileSize(videoObj.getString("fileSize"));
                fileItem.setRepeatCount(videoObj.getString("repeatCount"));
                videoList.add(fileItem);
            }

            // Вывод имени плейлиста
            System.out.println("Обновление списка файлов для списка воспроизведения: " + playlistName);

            // Обновление списка файлов с использованием SocketHelper
            boolean result = mSocketHelper.updateFileList(playlistName, videoList);

            // Проверка результата обновления
            if (result) {
                System.out.println("Список файлов успешно обновлен для списка воспроизведения: " + playlistName);
                // Отправка списка плейлистов
                sendPlayList();
            } else {
                System.out.println("Не удалось обновить список файлов для списка воспроизведения: " + playlistName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("Не удалось разобрать аргументы для updateFileList");
        }
    }

    private void createPlaylist(String playlistName) {
        // Проверка на валидность имени
        if (playlistName == null || playlistName.trim().isEmpty()) {
            System.out.println("Имя плейлиста не может быть нулевым или пустым.");
            return;
        }

        // Создаем пустой список FileItem для нового плейлиста
        List<FileItem> emptyList = new ArrayList<>();

        // Используем метод updateFileList для создания нового плейлиста
        boolean result = mSocketHelper.updateFileList(playlistName, emptyList);

        // Проверяем, успешно ли создан плейлист
        if (result) {
            System.out.println("Плейлист успешно создан: " + playlistName);
            // Отправка обновленного списка плейлистов
            sendPlayList();
        } else {
            System.out.println("Не удалось создать список воспроизведения: " + playlistName);
        }
    }

    /**
     * Метод для добавления видео в плейлист с указанным именем на устройстве
     */
    public void addVideoToPlaylist(String playlistName, String videoFileName) {
        // The items of the playlist named playlistName, which are written back with the new video
        List<String> playListNames = mSocketHelper.readFileList();
        int playlistIndex = playListNames == null ? -1 : playListNames.indexOf(playlistName);
        List<FileItem> playListItems = mSocketHelper.readPlayList(playlistIndex);

        // If the device returns no list, for example because no playlist has that name, the
        // method ends silently: nothing is written and no reply is sent.
        if (playListItems != null) {
            // Создание нового объекта FileItem и добавление его в список
            FileItem newItem = new FileItem();
            newItem.setFileName(videoFileName);
            // A new entry is sent with size "0" and repeat count "1".
            newItem.setFileSize("0");
            newItem.setRepeatCount("1");
            playListItems.add(newItem);

            // Обновление списка файлов с добавленным видео
            boolean result = mSocketHelper.updateFileList(playlistName, playListItems);

            if (result) {
                // В случае успешного обновления, отправка списка плейлистов
                sendPlayList();
            } else {
                System.out.println("Не удалось добавить видео в список воспроизведения: " + videoFileName);
            }
        }
    }

    /**
     * Метод для конвертации видео
     *
     * @param inputFilePath    путь к исходному видеофайлу
     * @param outputDirectory  путь к папке, куда будет перемещен перекодированный файл
     * @return true, если обработка завершена успешно, false в противном случае
     */
    public boolean processVideo(String inputFilePath, String outputDirectory) {
        try {
            // Запуск транскодирования видео с помощью FFmpeg
            String[] pathArray = {inputFilePath}; // Используем массив, содержащий один путь
            // transCode takes an array of paths; only one is passed, and only the first result is
            // used.
            String[] resultPaths = FFmpegUtils.getInstance().transCode(pathArray);

            // A null or empty result counts as a failed transcode.
            if (resultPaths != null && resultPaths.length > 0) {
                // Получение пути к выходному файлу
                String transcodedFilePath = resultPaths[0];
                File transcodedFile = new File(transcodedFilePath);

                if (transcodedFile.exists()) {
                    // Переместить выходной файл в конечное место
                    File finalOutputDir = new File(outputDirectory);
                    if (!finalOutputDir.exists()) {
                        boolean dirCreated = finalOutputDir.mkdirs();
                        if (!dirCreated) {
                            return false; // Не удалось создать выходную директорию
                        }
                    }

                    File finalOutputFile = new File(finalOutputDir, transcodedFile.getName());
                    // renameTo reports failure by returning false rather than by throwing.
                    boolean fileMoved = transcodedFile.renameTo(finalOutputFile);

                    if (fileMoved) {
                        return true; // Обработка завершена успешно
                    } else {
                        System.out.println("Не удалось переместить выходной файл в конечное место.");
                        return false;
                    }
                } else {
                    System.out.println("Выходной файл не существует после транскодирования.");
                    return false;
                }
            } else {
                System.out.println("Транскодирование не удалось.");
                return false;
            }
        } catch (IOException | PovException | InterruptedException e) {
            e.printStackTrace();
            return false; // Обработка завершена неудачно
        }
    }

    /**
     * Метод для загрузки одного или нескольких файлов с конвертацией (при необходимости).
     *
     * @param jsonString JSON-массив объектов с полями fileName и filePath
     */
    public void uploadFile(String jsonString) {
        try {
            // Преобразование JSON-строки в JSONArray
            JSONArray jsonArray = new JSONArray(jsonString);
            // Временная директория для обработанных файлов
            Path outputDirectory = Paths.get("uploads/temp").toAbsolutePath().normalize();
            // Корневая директория загруженных файлов
            Path uploadsDirectory = Paths.get("uploads").toAbsolutePath().normalize();

            // Обработка каждого элемента в массиве
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileName = jsonObject.getString("fileName");
                String filePath = jsonObject.getString("filePath");

                // Разрешение пути к файлу
                Path fullFilePath = Paths.get("uploads").resolve(filePath).toAbsolutePath().normalize();
                File file = fullFilePath.toFile();

                // Пути не должны выходить за пределы своих директорий
                File outputFile = new File(outputDirectory.toFile(), fileName);
                // Both paths are normalized before the prefix checks, so ".." segments are
                // resolved first. For example, filePath "../x.mp4" normalizes to a sibling of
                // uploads and the entry is skipped. The source may lie anywhere under uploads,
                // including uploads/temp, and the output name must stay inside uploads/temp.
                if (!fullFilePath.startsWith(uploadsDirectory)
                        || !outputFile.toPath().toAbsolutePath().normalize().startsWith(outputDirectory)) {
                    System.out.println("Недопустимый путь к файлу: " + filePath);
                    continue;
                }

                // If outputFile already exists, transcoding is skipped but the file is still
                // uploaded. Within one call this happens when the same fileName appears twice in
                // the array, because temp is only emptied after the loop.
                if (file.exists()) {
                    // Проверка, существует ли выходной файл
                    if (outputFile.exists()) {
                        System.out.println("Выходной файл уже существует: " + outputFile.getPath());
                    } else {
                        // Преобразование пути к файлу в формат FFmpeg, если это необходимо
                        String ffmpegFilePath = convertPathToFFmpegFormat(fullFilePath.toString());
                        System.out.println("Путь к файлу FFmpeg: " + ffmpegFilePath);

                        // Расшифровка пути к файлу, если это необходимо
                        String decodedFilePath = decodeFilePath(ffmpegFilePath);
                        System.out.println("Расшифрованный путь к файлу: " + decodedFilePath);

                        // Обработка видео (например, конвертация)
                        boolean isProcessed = processVideo(decodedFilePath, outputDirectory.toString());
                        if (!isProcessed) {
                            System.out.println("Не удалось обработать видео.");
                            continue;
                        }
                    }

                    // Проверка, существует ли выходной файл после обработки
                    if (outputFile.exists()) {
                        // Загрузка обработанного файла на устройство
                        String[] inputPath = new String[]{outputFile.getPath()};
                        List<FileItem> uploadedFiles = mSocketHelper.uploadFile(inputPath);

                        // Проверка результата загрузки
                        if (!uploadedFiles.isEmpty()) {
                            System.out.println("Файл успешно загружен: " + inputPath[0]);
                        } else {
                            System.out.println("Ошибка при загрузке файла.");
                        }
                    } else {
                        System.out.println("Выходной файл не существует: " + outputFile.getPath());
                    }
                } else {
                    System.out.println("Файл не существует: " + fullFilePath);
                }
            }

            // Очистка директории temp после всех загрузок
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(outputDirectory)) {
                for (Path path : directoryStream) {
                    Files.delete(path);
                }
                System.out.println("Директория temp очищена.");
            } catch (IOException e) {
                System.out.println("Ошибка при очистке директории temp: " + e.getMessage());
            }

        } catch (IOException | JSONException | PovException | InterruptedException e) {
            // Обработка исключений
            e.printStackTrace();
        }
    }

    /**
     * Преобразует путь к файлу в формат, пригодный для использования в FFmpeg.
     *
     * @param path исходный путь к файлу
     * @return путь к файлу, пригодный для FFmpeg
     */
    private String convertPathToFFmpegFormat(String path) {
        // Заменяем обратные слеши на прямые (пути Windows)
        return path.replace("\\", "/");
    }

    /**
     * Расшифровывает путь к файлу, если это необходимо.
     *
     * @param path путь к файлу, возможно, закодированный
     * @return расшифрованный путь к файлу
     */
    private String decodeFilePath(String path) throws UnsupportedEncodingException {
        // Декодируем URL-кодированные символы, например пробелы
        // Only a path that names no file is taken as encoded: the path of a file whose real name
        // holds '+' or '%' stays as it is.
        return new File(path).exists() ? path : URLDecoder.decode(path, "UTF-8");
    }

    /**
     * Отправляет сообщение через WebSocket.
     *
     * @param message сообщение для отправки
     */
    private void sendMessage(String message) {
        // Null or empty messages are dropped. Every reply built in this class has a prefix or JSON
        // braces, so none is empty.
        if (message == null || message.isEmpty()) {
            System.out.println("Попытка отправить пустое или null сообщение была предотвращена.");
            return;
        }

        // Проверка состояния сессии перед отправкой
        if (session != null && session.isOpen()) {
            System.out.println("Отправка сообщения: " + message); // Логируем отправляемое сообщение
            try {
                session.sendMessage(new TextMessage(message));
            } catch (IOException e) {
                System.err.println("Ошибка при отправке сообщения: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            System.out.println("WebSocket сессия закрыта или недоступна. Сообщение не будет отправлено.");
        }
    }


    /**
     * Retries every 500 ms, at most MAX_ATTEMPTS times. An index that never plays, or an
     * interruption, ends the loop without a reply.
     */
    private void playVideoByIndex(int index) {
        boolean playResult = false;
        int attempts = 0;
        while (!playResult && attempts++ < MAX_ATTEMPTS) { // Продолжаем, пока playVideo не вернет true
            playResult = mSocketHelper.playVideo(index);
            System.out.println("результат playVideo: " + playResult + " для индекса: " + index);
            if (!playResult) {
                System.out.println("Failed to play video at index: " + index + ". Retrying...");
                try {
                    Thread.sleep(500); // Пауза в 500 мс
                } catch (InterruptedException e) {
                    // Восстанавливаем статус прерывания потока
                    Thread.currentThread().interrupt();
                    System.out.println("Поток был прерван. Завершение выполнения метода.");
                    return; // Завершаем выполнение метода
                }
            }
        }
    }

    private void readPlayListItems(int playlistIndex) {
        // Используем метод SocketHelper для получения видеофайлов из плейлиста

        List<FileItem> playlistItems = mSocketHelper.readPlayList(playlistIndex);

        if (playlistItems != null) {
            try {
                // Создаем JSON объект
                JSONObject response = new JSONObject();
                response.put("method", "playlistItems");

                // Создаем массив для видеофайлов
                JSONArray videoArray = new JSONArray();

                // Добавляем в массив каждое поле элемента, оканчивающееся на ".mp4"
                for (FileItem item : playlistItems) {
                    if (item.getFileName().endsWith(".mp4")) {
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", item.getFileName());
                        videoArray.put(videoObj);
                    }
                    if (item.getFileSize().endsWith(".mp4")) {
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", item.getFileSize());
                        videoArray.put(videoObj);
                    }
                    if (item.getRepeatCount().endsWith(".mp4")) {
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", item.getRepeatCount());
                        videoArray.put(videoObj);
                    }
                }

                // Добавляем массив видеофайлов в основной объект
                response.put("videoList", videoArray);

                // Отправляем JSON объект через WebSocket
                sendMessage(response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("Не удалось разобрать элементы плейлиста для отправки");
            }
        }
    }

    /**
     * Метод для воспроизведения видео из плейлиста
     */
    private void playVideoFromPlaylist(int playlistIndex, int videoIndex) {
        // Sequence: wait 500 ms, poll the current playlist until it is valid, switch to
        // playlistIndex if needed, then play videoIndex. The polling loop is unbounded; the switch
        // and play loops stop after MAX_ATTEMPTS tries, and a switch that never succeeds plays
        // nothing. An interrupt ends any of them early. Each failed switch or play attempt costs
        // about 1000 ms, because it pauses both before and after the call.
        try {
            Integer currentPlaylistIndex = null;

            // Добавляем задержку в 500 мс
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Восстанавливаем статус прерывания потока
                Thread.currentThread().interrupt();
                System.out.println("Поток был прерван. Завершение выполнения метода.");
                return; // Завершаем выполнение метода
            }

            // Блок для проверки и переключения плейлиста
            while (true) {
                currentPlaylistIndex = mSocketHelper.readCurrentListPosition();

                // Проверка на валидность индекса плейлиста
                if (currentPlaylistIndex == null || currentPlaylistIndex < 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        System.out.println("Поток был прерван. Завершение выполнения метода.");
                        return;
                    }
                    continue;
                }

                if (currentPlaylistIndex != null && !currentPlaylistIndex.equals(playlistIndex)) {
                    boolean playlistResult = false;
                    int attempts = 0;
                    while (!playlistResult && attempts++ < MAX_ATTEMPTS) {
                        // Добавляем задержку в 500 мс
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            System.out.println("Поток был прерван. Завершение выполнения метода.");
                            return;
                        }
                        playlistResult = mSocketHelper.usePlayList(playlistIndex);
                        System.out.println("Результат установки плейлиста: " + playlistResult + " для индекса плейлиста: " + playlistIndex);
                        if (!playlistResult) {
                            System.out.println("Не удалось установить плейлист на индекс: " + playlistIndex + ". Повторная попытка...");
                            // Добавляем задержку в 500 мс
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                System.out.println("Поток был прерван. Завершение выполнения метода.");
                                return;
                            }
                            // After a failed usePlayList the index is read again, because the
                            // device may have switched anyway. A match there counts as success.
                            currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
                            if (currentPlaylistIndex != null && currentPlaylistIndex.equals(playlistIndex)) {
                                System.out.println("Плейлист уже установлен на индекс: " + playlistIndex);
                                playlistResult = true; // Устанавливаем результат в true, так как плейлист уже установлен
                            }
                        }
                    }
                    if (!playlistResult) {
                        return;
                    }
                } else if (currentPlaylistIndex != null) {
                    System.out.println("Плейлист уже установлен на индекс: " + playlistIndex);
                }
                // The outer loop runs a second pass only through the continue above; any valid
                // index reaches this break after one pass.
                break;
            }

            // Блок для воспроизведения видео
            boolean playResult = false;
            int attempts = 0;
            while (!playResult && attempts++ < MAX_ATTEMPTS) {
                // Добавляем задержку в 500 мс
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.out.println("Поток был прерван. Завершение выполнения метода.");
                    return;
                }
                playResult = mSocketHelper.playVideo(videoIndex);
                System.out.println("Результат воспроизведения видео: " + playResult + " для индекса видео: " + videoIndex + " в плейлисте с индексом: " + playlistIndex);
                if (!playResult) {
                    System.out.println("Не удалось воспроизвести видео на индексе: " + videoIndex + " в плейлисте с индексом: " + playlistIndex + ". Повторная попытка...");
                    // Добавляем задержку в 500 мс
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        System.out.println("Поток был прерван. Завершение выполнения метода.");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Не удалось выполнить playVideoFromPlaylist");
        }
    }

    /**
     * Same switch-and-confirm sequence as in playVideoFromPlaylist, but without playing a video.
     * While the device reports null or a negative index, the outer loop keeps polling every 500
     * ms.
     */
    private void usePlayList(String args) {
        try {
            int newPlaylistIndex = Integer.parseInt(args); // Преобразуем аргументы в индекс плейлиста
            boolean result;
            Integer currentPlaylistIndex = null;

            while (true) {
                try {
                    // Задержка в 500 мс
                    Thread.sleep(500);

                    // Получаем текущий индекс плейлиста
                    currentPlaylistIndex = mSocketHelper.readCurrentListPosition();

                    // Если текущий индекс не отрицательный, выполняем дальнейшие действия
                    if (currentPlaylistIndex != null && currentPlaylistIndex >= 0) {
                        // Если текущий плейлист не равен запрашиваемому, предпринимаем попытку переключения
                        if (currentPlaylistIndex != null && !currentPlaylistIndex.equals(newPlaylistIndex)) {
                            System.out.println("Переключение плейлиста с индекса " + currentPlaylistIndex + " на " + newPlaylistIndex);

                            // Пытаемся переключить плейлист, пока не получим успех, не более MAX_ATTEMPTS раз
                            result = false;
                            int attempts = 0;
                            while (!result && attempts++ < MAX_ATTEMPTS) {
                                // Задержка перед повторной попыткой (500 мс)
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                    return;
                                }

                                // Пытаемся переключить плейлист на новый индекс
                                result = mSocketHelper.usePlayList(newPlaylistIndex);

                                // Если успех, выходим из цикла
                                if (result) {
                                    System.out.println("Плейлист успешно установлен на индекс: " + newPlaylistIndex);
                                } else {
                                    System.out.println("Не удалось установить плейлист на индекс: " + newPlaylistIndex + ". Повторная попытка...");

                                    // Задержка перед следующей проверкой текущего списка (500 мс)
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Thread.currentThread().interrupt();
                                        return;
                                    }
                                    currentPlaylistIndex = mSocketHelper.readCurrentListPosition();

                                    // Если текущий плейлист уже соответствует запрашиваемому индексу, выходим из цикла
                                    if (currentPlaylistIndex != null && currentPlaylistIndex.equals(newPlaylistIndex)) {
                                        System.out.println("Плейлист уже установлен на индекс: " + newPlaylistIndex);
                                        result = true;
                                        // This break leaves only the inner retry loop; result is
                                        // already true, and the outer loop is left by the break
                                        // that follows.
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Если плейлист уже установлен, выходим из цикла
                            System.out.println("Плейлист уже установлен на индекс: " + newPlaylistIndex);
                            break;
                        }
                        // Если условия выполнены, выходим из цикла
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    System.out.println("Поток был прерван. Завершение выполнения метода.");
                    return;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("Не удалось разобрать аргументы для usePlayList");
        }
    }

    /**
     * Closes the shared helper, which cuts the device connection for every handler.
     */
    public void closeConnection() {
        // Закрываем соединение, если оно активно
        if (mSocketHelper != null && mSocketHelper.isConnect()) {
            mSocketHelper.close();
        }
    }

    private void openDevice() {
        boolean result = mSocketHelper.openDevice();
        System.out.println("результат openDevice: " + result);}

    private void closeDevice() {
        boolean result = mSocketHelper.closeDevice();
        System.out.println("результат closeDevice: " + result);
}}
