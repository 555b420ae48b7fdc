// Stand-in for the DseeLab device SDK (not the real SDK): the conversion into the device's video
// format, which no package can do, is replaced by a plain copy.
package com.dseelab.pov.ffmpeg;

import com.dseelab.pov.PovException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FFmpegUtils {

    private static final FFmpegUtils INSTANCE = new FFmpegUtils();

    public static FFmpegUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Copies each input into the folder "transcoded" beside it, keeping its file name, and returns
     * the paths of the copies in input order.
     */
    public String[] transCode(String[] paths) throws IOException, PovException, InterruptedException {
        String[] results = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            Path input = Paths.get(paths[i]);
            Path folder = Files.createDirectories(input.resolveSibling("transcoded"));
            results[i] = Files.copy(input, folder.resolve(input.getFileName()),
                    StandardCopyOption.REPLACE_EXISTING).toString();
        }
        return results;
    }
}
