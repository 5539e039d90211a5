/*
 * Runs a worker thread that blocks on a shared queue, takes one element at a time and passes it to
 * the subclass's consume method until the thread is interrupted.
 */
package lte.trunk.tapp.media.utils.ProducerConsumer;

import java.util.concurrent.BlockingQueue;

import lte.trunk.tapp.media.utils.MediaLog;

public abstract class Consumer<T> extends Thread
{
    private final BlockingQueue<T> queue;
    private final String TAG = "Consumer";

    public Consumer(BlockingQueue<T> queue)
    {
        this.queue = queue;
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                if (isInterrupted())
                {
                    break;
                }
                T t = queue.take();
                consume(t);
            }
            catch (InterruptedException ex)
            {
                // An interrupt during take lands here, so the subclass hook runs only on this path
                // and not when the isInterrupted check ends the loop.
                consumerInterrupted();
                break;
            }
        }

        MediaLog.i(TAG, "consumer work done");
    }

    public abstract void consumerInterrupted();

    public abstract void consume(T msg);
}
