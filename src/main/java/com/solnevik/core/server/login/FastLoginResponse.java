package com.solnevik.core.server.login;

/**
 * Result type of the container's fast-login callback.
 */
public class FastLoginResponse {
}
