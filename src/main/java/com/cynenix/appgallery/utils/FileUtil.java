/*
 * Declares an empty class in the utils package; it has no fields or methods.
 */
package com.cynenix.appgallery.utils;

public class FileUtil {
}
