/*
 * Declares an empty type with no fields or behaviour of its own.
 */
package com.fenreto.rdplib.filesystem;

public class FileSystemDeviceReadResponse {
}
