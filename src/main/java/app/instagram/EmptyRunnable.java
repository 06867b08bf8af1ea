/*
 * Shared no-op Runnable, posted where nothing needs to run afterwards.
 */
package app.instagram;

public final class EmptyRunnable implements Runnable {
    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    @Override
    public final void run() { }
}
