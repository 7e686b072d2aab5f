/*
 * Worker loop for RequestClient: it takes queued messages one at a time while holding the client's
 * lock, and hands each message's exception, code and text to RequestClient.handleError. The
 * stopped flag is checked before each take and again before handling, and the loop logs when it
 * exits.
 */
package app.cdn;

import android.util.Log;

import java.io.IOException;

class MessageLoop implements Runnable {
    final RequestClient owner;

    MessageLoop(RequestClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        while (true) {
            if (this.owner.stopped) {
                break;
            }

            RequestMessage msg = null;
            try {
                synchronized (this.owner.lock) {
                    msg = this.owner.queue.take();
                }
            }
            catch (InterruptedException e) {
                // An interrupt only prints the trace; msg stays null and the loop goes back to the
                // stopped check.
                e.printStackTrace();
            }

            if (!this.owner.stopped && msg != null) {
                RequestClient.handleError(this.owner, msg.exception, msg.code, msg.text);
                continue;
            }
        }

        Log.e("b.g.d.i", "thread Stop...");
    }
}
