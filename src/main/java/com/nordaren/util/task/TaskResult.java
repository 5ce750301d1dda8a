/*
 * Result types; RequestTask passes only SuccessResult and ErrorResult to listeners.
 */
package com.nordaren.util.task;

public abstract class TaskResult {

    public static class SuccessResult extends TaskResult {

    }

    public static class RequestResult extends TaskResult {

    }

    public static class ErrorResult extends TaskResult {


    }


}
