/*
 * Console logger with one shared instance and a static level, so every caller uses the same
 * threshold. A message is printed to standard output only when its level number is at most the
 * current level, and OFF silences everything. The log overloads and the debug, info, warning and
 * error shortcuts all go through the same header and source formatting. initialize replaces the
 * instance and sets the level, and getInstance calls initialize with ERROR if nothing has set it
 * up yet.
 */
package de.talnedex.sis.mapping.debug;

public class Logger {

  /**
   * Higher numbers are more verbose, and a level admits messages whose number is not above it, so
   * DEBUG (40) admits all four kinds.
   */
  public static final int DEBUG = 40;

  public static final int INFO = 30;

  public static final int WARNING = 20;

  public static final int ERROR = 10;

  public static final int OFF = 0;

  /**
   * Static, so setLogLevel on any instance changes the threshold for every caller.
   */
  private static int logLevel_ = OFF;

  private static Logger instance_ = null;

  private Logger() {

  }

  public static Logger getInstance() {
    if (instance_ == null) {
      initialize(ERROR);
    }
    return instance_;
  }

  public static void initialize(int logLevel) {
    instance_ = new Logger();
    instance_.setLogLevel(logLevel);
  }

  public void setLogLevel(int logLevel) {
    Logger.logLevel_ = logLevel;
    // This notice goes straight to output and prints at any level, even OFF; any value other than
    // the four named levels, OFF included, is shown with the ERROR header.
    loggerInfo("logLevel set to " + getLogHeader(logLevel_));
  }

  public boolean isDebug() {
    return logLevel_ >= DEBUG;
  }

  public boolean isInfo() {
    return logLevel_ >= INFO;
  }

  public boolean isWarning() {
    return logLevel_ >= WARNING;
  }

  public boolean isError() {
    return logLevel_ >= ERROR;
  }

  public boolean isOn() {
    return logLevel_ > OFF;
  }

  public void log(int logLevel, Object klasse, String message) {
    // OFF (0) prints nothing; for example, level INFO (30) prints INFO, WARNING and ERROR messages
    // but drops DEBUG (40).
    if (logLevel_ == OFF) {
      return;
    } else if (logLevel_ >= logLevel) {
      StringBuffer logText = new StringBuffer();
      logText.append(getLogHeader(logLevel)).append(" ");
      logText.append(getLogSource(klasse));
      logText.append(" ").append(message);
      output(logText);
    }
  }

  public void log(int logLevel, Object klasse, java.lang.Exception exception) {
    if (logLevel_ == OFF) {
      return;
    } else if (logLevel_ >= logLevel) {
      StringBuffer logText = new StringBuffer();
      logText.append(getLogHeader(logLevel));
      logText.append(getLogSource(klasse));
      logText.append(" ").append(exception.getMessage()).append("\n");
      // The exception message is followed by one stack frame per line.
      StackTraceElement[] trace = exception.getStackTrace();
      for (int i = 0; i < trace.length; i++) {
        logText.append(trace[i]).append("\n");
      }
      output(logText);
    }
  }

  public void debug(Object klasse, String message) {
    log(DEBUG, klasse, message);
  }

  public void info(Object klasse, String message) {
    log(INFO, klasse, message);
  }

  public void warning(Object klasse, String message) {
    log(WARNING, klasse, message);
  }

  public void error(Object klasse, java.lang.Exception exception) {
    log(ERROR, klasse, exception);
  }

  private String getLogHeader(int logLevel) {
    if (logLevel == DEBUG) {
      return "-[ DEBUG ]- ";
    } else if (logLevel == INFO) {
      return "-[ INFO ]-  ";
    } else if (logLevel == WARNING) {
      return "-[WARNING]- ";
    } else {
      return "-[ ERROR ]- ";
    }
  }

  private String getLogSource(Object klasse) {
    // A String source is printed as given, null becomes "null", and any other object is shown by
    // its class name.
    if (klasse == null || klasse instanceof String) {
      return String.valueOf(klasse);
    } else {
      return klasse.getClass().getName();
    }
  }

  private void loggerInfo(String message) {
    StringBuffer logText = new StringBuffer();
    logText.append("-[LOGINFO]- ").append(message);
    output(logText);
  }

  private void output(StringBuffer fullmessage) {
    System.out.println(fullmessage.toString());
  }

}
