/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): what the "more" panel starts from.
 */
package more;

public class MoreValue {
    private SpeedValue speed = SpeedValue.One;
    private int volume;
    private int brightness;

    public SpeedValue getSpeed() {
        return speed;
    }

    public void setSpeed(SpeedValue speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
