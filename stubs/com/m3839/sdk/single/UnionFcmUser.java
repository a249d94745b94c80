package com.m3839.sdk.single;

/**
 * Stand-in for the real-name SDK's user (the sign-in service is not rebuilt).
 */
public class UnionFcmUser {
    public final String userId;

    public UnionFcmUser(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UnionFcmUser{userId='" + userId + "'}";
    }
}
