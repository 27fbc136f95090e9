/*
 * Stand-in for the success dialog library's button callback (not served by Maven Central).
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
