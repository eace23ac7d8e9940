/*
 * Stand-in for the platform's subscription; the platform is not part of this project.
 */
package com.zentevo.orb.space;

public interface ISubscriber {
}
