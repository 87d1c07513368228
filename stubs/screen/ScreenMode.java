/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt).
 */
package screen;

public enum ScreenMode {
    Small, Full
}
