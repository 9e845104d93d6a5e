/*
 * Gives a raw Queue type its own name, adding no members.
 */
package com.melnetor.gallery;

import java.util.Queue;

public interface TaskQueue extends Queue {
}
