package com.zalnorex.tools.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogPlus {

    public final static int DEBUG = 0;
    public final static int INFORMATION = 1;
    public final static int WARNING = 2;
    public final static int ERROR = 3;
    public final static int DEACTIVATE = -999;

    private static LogPlus instance;

    private String project_tag = "LogPlus";
    private Context context = null;
    private boolean toastmode = true;
    private int logLevel = -1;

    /**
     * Applique une configuration au système de log.
     *
     * @param c        Context de l'activité. Null si pas d'affichage dans Toast.
     * @param tag      Tag du projet pour reconnaitre les Logs dans Logcat.
     * @param logLevel Niveau de log : DEACTIVATE, DEBUG, INFORMATION, WARNING ou ERROR.
     *                 DEACTIVATE permet de supprimer l'instance.
     * @param toast    Permet l'affichage des logs dans Toast.
     */
    public static void setDebugmode(Context c, String tag, int logLevel, boolean toast) {
        // Any level above DEACTIVATE keeps or creates the instance; DEACTIVATE or lower drops it.
        if (logLevel > DEACTIVATE) {
            // Settings are applied only when the instance is first created, so a later call with a
            // different tag, context or toast flag leaves the old values in place.
            if (instance == null) {
                instance = new LogPlus();
                instance.context = c;
                instance.toastmode = toast;
                instance.project_tag = tag;
                instance.logLevel = logLevel;
            }

            // Avertissement mode debug
            if (instance.context != null && logLevel > DEBUG) {
                Toast.makeText(instance.context, "DEBUG MODE ON", Toast.LENGTH_SHORT).show();
            }
        }
        else instance = null;
    }

    /**
     * Permet de changer le niveau des logs à tout moment dans l'
     * execution du programme.
     *
     * @param logLevel DEACTIVATE, DEBUG, INFORMATION, WARNING ou ERROR
     */
    public void setLogLevel(int logLevel) {
        // Sets the value as given; a negative value makes checkLogLevel refuse every message and
        // print the warning instead.
        this.logLevel = logLevel;
    }

    /**
     * Permet de checker si le niveau de log est suffisant. Par exemple,
     * si le log level de l'objet est INFORMATION, les log de level ERROR
     * devront s'afficher.
     *
     * @param logLevel Le niveau voulu pour le log
     * @return True si le niveau de log est permis, sinon false
     */
    private boolean checkLogLevel(int logLevel) {
        boolean status = false;
        // An instance created lazily by the logging methods keeps the default -1, so nothing is
        // logged until setDebugmode has been called with a valid level.
        if (this.logLevel < 0) {
            Log.w(project_tag, "No log level set! call setDebugmode once in your app before displaying logs!");
        }
        else {
            // Vérification du log level
            // Equivalent à if(this.logLevel> INFORMATION) etc..
            switch (logLevel) {
                case DEACTIVATE:
                    status = false;
                    break;
                // A message passes when its level is at least the configured level. For
                // example, a configured level of WARNING lets WARNING and ERROR through but blocks
                // DEBUG and INFORMATION.
                case DEBUG:
                    status = (this.logLevel <= DEBUG);
                    break;
                case INFORMATION:
                    status = (this.logLevel <= INFORMATION);
                    break;
                case WARNING:
                    status = (this.logLevel <= WARNING);
                    break;
                case ERROR:
                    status = (this.logLevel <= ERROR);
                    break;
                default:
                    status = false;
                    break;
            }
        }
        return status;
    }

    public static void i(String info) {
        // Creating an empty instance here means a call made after DEACTIVATE only prints the "no
        // log level" warning.
        if (instance == null) instance = new LogPlus();

        // Affichage du log
        if (instance.checkLogLevel(INFORMATION)) {
            Log.i(instance.project_tag, info);

            // Affichage éventuelle en Toast
            if (instance.toastmode) toast(info);
        }
    }

    /**
     * Affichage dans Toast, uniquement si un contexte a été fourni.
     *
     * @param info Message à afficher
     */
    private static void toast(String info) {
        if (instance == null) instance = new LogPlus();
        if (instance.context != null) {
            try {
                Toast.makeText(instance.context, info, Toast.LENGTH_SHORT).show();
            } catch (RuntimeException e) {

            }
        }
    }

    public static void d(String info) {
        if (instance == null) instance = new LogPlus();

        // Affichage du log
        if (instance.checkLogLevel(DEBUG)) {
            Log.d(instance.project_tag, info);
            if (instance.toastmode) toast(info);
        }
    }

    public static void e(String info) {
        if (instance == null) instance = new LogPlus();

        // Affichage du log
        if (instance.checkLogLevel(ERROR)) {
            // Delegates with no throwable; the level check is repeated there.
            e(info, null);
        }
    }

    public static void e(String info, Throwable error) {
        if (instance == null) instance = new LogPlus();

        // Affichage du log
        if (instance.checkLogLevel(ERROR)) {
            if (error == null) Log.e(instance.project_tag, info);
            else Log.e(instance.project_tag, info, error);
        }
    }

    public static void w(String info) {
        if (instance == null) instance = new LogPlus();

        // Affichage du log
        if (instance.checkLogLevel(WARNING)) {
            Log.w(instance.project_tag, info);
        }
    }
}
