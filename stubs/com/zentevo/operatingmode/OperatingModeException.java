/*
 * Stand-in for the platform's operating mode exception; the platform is not part of this project.
 */
package com.zentevo.operatingmode;

public class OperatingModeException extends Exception {
}
