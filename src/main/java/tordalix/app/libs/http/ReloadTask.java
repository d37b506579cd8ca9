package tordalix.app.libs.http;

final class ReloadTask implements Runnable {
    private HttpProtocol owner;

    ReloadTask(HttpProtocol owner) {
        this.owner = owner;
    }

    /**
     * Calls executeRequest on whichever thread runs this task.
     */
    @Override
    public final void run() {
        owner.executeRequest();
    }
}
