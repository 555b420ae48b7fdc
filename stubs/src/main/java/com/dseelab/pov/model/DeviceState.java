// Stand-in for the DseeLab device SDK (not the real SDK): a snapshot of the device's settings.
package com.dseelab.pov.model;

public class DeviceState {

    private final boolean open;
    private final boolean playing;
    private final int light;
    private final int angle;
    private final int motorSpeed;
    private final int switchInterval;
    private final boolean looping;
    private final int repeat;

    public DeviceState(boolean open, boolean playing, int light, int angle, int motorSpeed,
                       int switchInterval, boolean looping, int repeat) {
        this.open = open;
        this.playing = playing;
        this.light = light;
        this.angle = angle;
        this.motorSpeed = motorSpeed;
        this.switchInterval = switchInterval;
        this.looping = looping;
        this.repeat = repeat;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getLight() {
        return light;
    }

    public int getAngle() {
        return angle;
    }

    public int getMotorSpeed() {
        return motorSpeed;
    }

    public int getSwitchInterval() {
        return switchInterval;
    }

    public boolean isLooping() {
        return looping;
    }

    public int getRepeat() {
        return repeat;
    }
}
