/*
 * Obtains a logger and its configuration by reflectively calling a static factory method on an
 * optional class, and falls back to an in-process logger when that class, the method or a cast is
 * unavailable. createLoggers fills a LoggerPair. On the fallback path one FallbackLogger object
 * serves as both logger and config, so a listener registered through the config receives what is
 * logged through the logger. The fallback forwards each message to at most one listener. It builds
 * text from "{}" placeholders with formatMessage and the append helpers, and it discards messages
 * when no listener is set.
 */
package com.nordaren.core.log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LogBridge {

    /**
     * Holder returned by createLoggers. Once a pair is returned, both fields are non-null: either
     * both come from the factory or both point at the same fallback instance.
     */
    public static class LoggerPair {
        public IXmLogger   logger;
        public IXmLogConfig config;
    }

    /**
     * Any failure is swallowed by the catch: a missing class, no method named getXmExtraLog, an
     * invocation error or a failed cast. Such a failure leaves one or both fields null, so the
     * finally block substitutes the fallback.
     */
    public static LoggerPair createLoggers() {
        Class<?> logFactoryClz;
        LoggerPair loggerBundle = new LoggerPair();
        try {
            logFactoryClz = Class.forName("com.nordaren.extra.log.XmLogFactory");  //$NON-NLS-1$
            if (null == logFactoryClz) {
                return null;
            }
            // getDeclaredMethod with no parameter types finds only a no-argument method declared
            // on that class itself, not one it inherits.
            Method createLoggerMtd = logFactoryClz.getDeclaredMethod("getXmExtraLog");
            // For a static method the receiver argument of invoke is ignored, so passing the Class
            // object works. An instance method would throw here instead, and the fallback would be
            // used.
            loggerBundle.logger = (IXmLogger) createLoggerMtd.invoke(logFactoryClz);
            // Calls the factory a second time to get the config; whether both calls return the
            // same object depends on the factory. If this cast fails after the logger was set, the
            // finally block replaces the logger too, so a factory logger is never paired with a
            // fallback config.
            loggerBundle.config = (IXmLogConfig) createLoggerMtd.invoke(logFactoryClz);
        } catch (Exception e) {
            // the extra logger is optional; the fallback below is used instead
        } finally {
            // Runs after success and after an exception alike. A null logger or config triggers it,
            // and then both fields share one instance.
            if (null == loggerBundle.logger || null == loggerBundle.config) {
                FallbackLogger fallbackLogger = new FallbackLogger();
                loggerBundle.logger = fallbackLogger;
                loggerBundle.config = fallbackLogger;
            }
        }
        return loggerBundle;
    }

    /**
     * Implements both interfaces so that a single instance fills the pair. Its only state is one
     * listener reference and a file name, which is stored and returned but not otherwise read
     * here.
     */
    private static class FallbackLogger implements IXmLogConfig, IXmLogger {

        String fileName;
        /**
         * Holds a single slot, so registering a listener replaces any previous one.
         */
        private OnLoggerListener listener;

        @Override
        public void log(String msg) {
            // With no listener the message is dropped. The other overloads check before
            // formatting, so they do no formatting work either. This overload passes the text
            // through unchanged, with no placeholder handling and no prefix.
            if (listener != null)
                listener.onLog(msg);
        }

        @Override
        public void log(String format, Object arg) {
            // The one- and two-argument overloads wrap their values in an array and share
            // formatMessage with the varargs form.
            if (listener != null)
                listener.onLog(formatMessage(format, new Object[]{arg}));
        }

        @Override
        public void log(String format, Object arg1, Object arg2) {
            if (listener != null)
                listener.onLog(formatMessage(format, new Object[]{arg1, arg2}));
        }

        @Override
        public void log(String format, Object... arguments) {
            // A null arguments array makes formatMessage return an empty string, so the listener
            // receives "".
            if (listener != null)
                listener.onLog(formatMessage(format, arguments));
        }

        @Override
        public IXmLogConfig setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        @Override
        public String getLogFilename() {
            return fileName;
        }

        @Override
        public IXmLogConfig registerOnLogListener(OnLoggerListener listener) {
            // Returns this so calls can be chained. Because this object is also the logger, the
            // new listener receives log calls at once.
            this.listener = listener;
            return this;
        }

        @Override
        public void unregisterOnLogListener(OnLoggerListener listener) {
            // Compares by reference: passing any object other than the one currently registered,
            // even an equal one, leaves the listener in place.
            if (this.listener == listener)
                this.listener = null;
        }

        /**
         * Replaces each "{}" with the next argument, scanning left to right; p marks the start of
         * unconsumed text and i is the argument index. For example, "a {} b {}" with [1, 2] gives
         * "core% a 1 b 2", and with [1] it gives "core% a 1 b {}". Surplus arguments are ignored.
         * With an empty array the loop never runs, and the result is the prefix plus the whole
         * format. A format with no "{}" and at least one argument comes back unchanged, without
         * the prefix.
         */
        public static final String formatMessage(String format, Object[] argArray) {
            if (format == null || argArray == null) {
                return "";
            }
            int i = 0;
            int p = 0;
            // The capacity is only a sizing hint (format length plus room for the prefix and
            // arguments); the builder grows as needed.
            StringBuilder sbuf = new StringBuilder(format.length() + 50);
            sbuf.append("core% ");
            for (; i < argArray.length; i++) {
                int j = format.indexOf("{}", p);
                // p still being 0 means no placeholder was consumed, so the untouched format is
                // returned and the "core% " prefix already in sbuf is discarded.
                if (j == -1) { // no more variables
                    if (p == 0) { // this is a simple string
                        return format;
                    } else { // add the tail string which contains no variables
                        // and return the result.
                        sbuf.append(format, p, format.length());
                        return sbuf.toString();
                    }
                }

                // A single backslash before "{}" makes it literal. For "a \{} b {}" with [X], the
                // backslash is dropped and '{' appended. p then moves onto the '}', and i is
                // stepped back so that X still fills the next placeholder, giving "core% a {} b
                // X".
                if (isEscaped(format, j)) {
                    if (!isEscapedTwice(format, j)) {
                        i--; // no need to switch to the next parameter
                        // the current pattern is escaped, we skip it with
                        // p set to j+1
                        sbuf.append(format, p, j - 1);
                        sbuf.append('{');
                        p = j + 1;
                    } else {
                        // double escaping detected
                        sbuf.append(format, p, j - 1);
                        // With two backslashes before "{}", copying up to j - 1 keeps one of them
                        // as a literal, and the argument is still substituted. For example, C:
                        // followed by two backslashes and {} with X gives core% C:\X.
                        appendObject(sbuf, argArray[i], new HashMap<Object[], Object>());
                        p = j + 2;
                    }
                } else {
                    // no escaping detected
                    sbuf.append(format, p, j);
                    // Each argument gets a fresh seen-map, so cycle detection covers only arrays
                    // nested inside that one argument.
                    appendObject(sbuf, argArray[i], new HashMap<Object[], Object>());
                    p = j + 2;
                }
            }
            // append the characters following the last {} pair.
            sbuf.append(format, p, format.length());
            if (i < argArray.length - 1) {
                return sbuf.toString();
            } else {
                return sbuf.toString();
            }
        }

        /**
         * The j == 0 check keeps charAt from reading index -1 when "{}" starts the format.
         */
        final static boolean isEscaped(String messagePattern, int j) {
            if (j == 0) {
                return false;
            } else {
                return messagePattern.charAt(j - 1) == '\\';
            }
        }

        /**
         * Called only after isEscaped returned true. The j < 2 guard keeps the lookup two
         * characters back inside the string.
         */
        final static boolean isEscapedTwice(String messagePattern, int j) {
            if (j < 2) {
                return false;
            }
            return messagePattern.charAt(j - 2) == '\\';
        }

        /**
         * Dispatches on the runtime type. Null prints "null", non-arrays use toString, and each
         * primitive array type has its own printer. Anything else is an array of references, which
         * is handled recursively. Primitive elements use StringBuilder's own append, so chars
         * print as characters, not numbers.
         */
        private static void appendObject(StringBuilder buf, Object thing, Map<Object[], Object> seenMap) {
            if (thing == null) {
                buf.append("null");
            } else if (!thing.getClass().isArray()) {
                appendSafeString(buf, thing);
            } else if (thing instanceof boolean[]) {
                appendBooleans(buf, (boolean[]) thing);
            } else if (thing instanceof byte[]) {
                appendBytes(buf, (byte[]) thing);
            } else if (thing instanceof char[]) {
                appendChars(buf, (char[]) thing);
            } else if (thing instanceof short[]) {
                appendShorts(buf, (short[]) thing);
            } else if (thing instanceof int[]) {
                appendInts(buf, (int[]) thing);
            } else if (thing instanceof long[]) {
                appendLongs(buf, (long[]) thing);
            } else if (thing instanceof float[]) {
                appendFloats(buf, (float[]) thing);
            } else if (thing instanceof double[]) {
                appendDoubles(buf, (double[]) thing);
            } else {
                appendObjectArray(buf, (Object[]) thing, seenMap);
            }
        }

        /**
         * A toString that throws does not abort the log call. The error and its stack trace go to
         * standard error, and fixed placeholder text stands in for the value.
         */
        private static void appendSafeString(StringBuilder buf, Object thing) {
            try {
                String string = thing.toString();
                buf.append(string);
            } catch (Throwable t) {
                System.err.println(
                        "SLF4J: Failed toString() invocation on an object of type [" + thing.getClass().getName() + "]");
                t.printStackTrace();
                buf.append("[FAILED toString()]");
            }
        }

        /**
         * Arrays keep Object's identity-based equals and hashCode, so only the very same instance
         * counts as seen. For example, an array a holding 1 and a itself prints "[1, [...]]".
         * Removing the entry after the loop means that an array repeated side by side, rather than
         * nested, prints in full each time.
         */
        private static void appendObjectArray(StringBuilder buf, Object[] array, Map<Object[], Object> seenMap) {
            // seenMap guards against arrays that contain themselves
            buf.append('[');
            if (!seenMap.containsKey(array)) {
                seenMap.put(array, null);
                final int len = array.length;
                for (int i = 0; i < len; i++) {
                    appendObject(buf, array[i], seenMap);
                    if (i != len - 1) {
                        buf.append(", ");
                    }
                }
                seenMap.remove(array);
            } else {
                buf.append("...");
            }
            buf.append(']');
        }

        /**
         * All the primitive printers share this shape: elements in brackets separated by ", ", and
         * "[]" for an empty array.
         */
        private static void appendBooleans(StringBuilder buf, boolean[] booleans) {
            buf.append('[');
            final int len = booleans.length;
            for (int i = 0; i < len; i++) {
                buf.append(booleans[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendBytes(StringBuilder buf, byte[] bytes) {
            buf.append('[');
            final int len = bytes.length;
            for (int i = 0; i < len; i++) {
                buf.append(bytes[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendChars(StringBuilder buf, char[] chars) {
            buf.append('[');
            final int len = chars.length;
            for (int i = 0; i < len; i++) {
                buf.append(chars[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendShorts(StringBuilder buf, short[] shorts) {
            buf.append('[');
            final int len = shorts.length;
            for (int i = 0; i < len; i++) {
                buf.append(shorts[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendInts(StringBuilder buf, int[] ints) {
            buf.append('[');
            final int len = ints.length;
            for (int i = 0; i < len; i++) {
                buf.append(ints[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendLongs(StringBuilder buf, long[] longs) {
            buf.append('[');
            final int len = longs.length;
            for (int i = 0; i < len; i++) {
                buf.append(longs[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendFloats(StringBuilder buf, float[] floats) {
            buf.append('[');
            final int len = floats.length;
            for (int i = 0; i < len; i++) {
                buf.append(floats[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

        private static void appendDoubles(StringBuilder buf, double[] doubles) {
            buf.append('[');
            final int len = doubles.length;
            for (int i = 0; i < len; i++) {
                buf.append(doubles[i]);
                if (i != len - 1) {
                    buf.append(", ");
                }
            }
            buf.append(']');
        }

    }

}
