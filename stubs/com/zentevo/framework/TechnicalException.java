/*
 * Stand-in for the platform's technical exception; the platform is not part of this project.
 */
package com.zentevo.framework;

public class TechnicalException extends Exception {
}
