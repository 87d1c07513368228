/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): 1x, 1.25x, 1.5x and 2x.
 */
package more;

public enum SpeedValue {
    One, OneQuartern, OneHalf, Twice
}
