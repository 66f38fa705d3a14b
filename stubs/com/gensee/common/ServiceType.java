// Stand-in for the Gensee live player SDK: the service type of a room.
package com.gensee.common;

public enum ServiceType {
    WEBCAST
}
