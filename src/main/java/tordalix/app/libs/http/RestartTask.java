package tordalix.app.libs.http;

final class RestartTask implements Runnable {
    private HttpProtocol owner;

    RestartTask(HttpProtocol owner) {
        this.owner = owner;
    }

    /**
     * Same action as ReloadTask: executeRequest on the running thread.
     */
    @Override
    public final void run() {
        owner.executeRequest();
    }
}
