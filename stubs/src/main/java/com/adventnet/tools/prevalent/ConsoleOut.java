package com.adventnet.tools.prevalent;

/**
 * Stand-in for the platform's console writer used by the command-line tools: prints to standard output.
 */
public class ConsoleOut {
    public static void println(String msg) {
        System.out.println(msg);
    }
}
