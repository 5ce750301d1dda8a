/*
 * Contract for the work a RequestTask runs in the background.
 */
package com.nordaren.util.task;

import com.nordaren.util.task.TaskResult.RequestResult;

public interface RequestHandler
{

    public TaskResult handle(RequestResult params);
}
