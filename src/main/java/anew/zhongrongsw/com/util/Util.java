/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package anew.zhongrongsw.com.util;

public class Util {
}
