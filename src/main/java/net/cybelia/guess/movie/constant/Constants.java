/*
 * Compile-time flags; as static final constants, they are inlined into the code that reads them.
 */
package net.cybelia.guess.movie.constant;

public class Constants {
    // 启动时是否先展示使用须知
    public static final boolean DISPLAY_USE_INSTRUCTIONS = true;
}
