/*
 * Stand-in for Fast Android Networking's request priority: only the value this app uses. OkHttp
 * has no priorities, so it is accepted and not acted on.
 */
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
