/*
 * Stand-in for the web-app shell (the host, not part of these plug-ins): marks a class whose public
 * methods the page may call.
 */
package core;

public interface Plugin {
}
