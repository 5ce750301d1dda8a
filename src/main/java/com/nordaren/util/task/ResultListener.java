/*
 * Callbacks RequestTask makes: onStart before the work, then success or error.
 */
package com.nordaren.util.task;

import com.nordaren.util.task.TaskResult.ErrorResult;
import com.nordaren.util.task.TaskResult.SuccessResult;

public interface ResultListener
{
    void onStart();

    void onSuccess(SuccessResult result);

    void onError(ErrorResult result);
}
