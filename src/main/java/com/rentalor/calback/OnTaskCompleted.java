package com.rentalor.calback;

import java.util.ArrayList;

/**
 * Callback of the file tasks: a finished task, an action that changed nothing, and the paths
 * chosen for a delete on the SD card.
 */
public interface OnTaskCompleted {
    void onTaskCompleted();

    void onDoNothingComplelete();

    void onChoiceSdCardDone(ArrayList<String> paths);
}
