/*
 * Callbacks for the start and the end of a puzzle; MainActivity registers itself with DrawView as
 * the listener.
 */
package com.soltelix.android.shapes.ru;

public interface TaskListener {

    void onTaskStarted();

    void onTaskCompleted();

}
