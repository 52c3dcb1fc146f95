/*
 * Declares an empty public class with no fields or methods.
 */
package com.global.base.tools;

public class VideoUtil {
}
