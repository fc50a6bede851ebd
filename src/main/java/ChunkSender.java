/**
 * Sends a byte payload on its own thread as numbered chunks of at most 100 characters, all tagged
 * with one transfer id.
 */
public class ChunkSender implements Runnable
{
    public static volatile int nextId = 0;

    public byte[] data;
    private int id = 0;
    private String[] results;

    public ChunkSender(byte[] data, String[] results, int resultsIndex)
    {
        this.data = data;
        // The id comes from a shared counter and is written to results[resultsIndex] before the
        // thread starts, so the caller can read it at once.
        id = nextId;
        this.results = results;

        // Store this transfer's id in the caller's results array
        results[resultsIndex] = String.valueOf(id);

        nextId++;

        new Thread(this).start();
    }

    public void run()
    {
        try {
            char[] chunks = ByteDecoder.encode(data);

            // Dropped once decoded so the array can be collected during the send.
            data = null;

            // Split the text into chunks that will fit on the network:
            {
                int beginIndex = 0;
                int endIndex = 0;
                int chunkCount = 0;
                int idx = 0;

                // Count the number of 100-element chunks, including a partial last one
                for (int i = 0; i < chunks.length; i++) {
                    idx++;
                    if (idx >= 100) {
                        idx = 0;
                        chunkCount++;
                    }
                }

                // A partial last chunk counts too: 250 characters give 3 chunks of 100, 100 and
                // 50.
                if (idx > 0) {
                    chunkCount++;
                }

                ProgressScreen.show(chunkCount, "Ngintunken", DisplayCanvas.getCurrentScreen());

                // Send out the 100-element-max chunks
                StringBuffer buffer = new StringBuffer(100);
                for (int chunk = 0; chunk < chunkCount; chunk++) {
                    beginIndex = chunk * 100;
                    endIndex = beginIndex + 100;
                    if (endIndex >= chunks.length) {
                        endIndex = chunks.length;
                    }

                    for (int x = beginIndex; x < endIndex; x++) {
                        buffer.append(chunks[x]);
                    }

                    // Each chunk carries the id, the total chunk count and its zero-based index.
                    Twogo.connection.send("IS", String.valueOf(id),
                            String.valueOf(chunkCount), String.valueOf(chunk), buffer.toString());

                    ProgressScreen.step();

                    buffer = new StringBuffer(100);
                }
            }

            ProgressScreen.complete();

            Twogo.connection.send(results);

            System.gc();
        } catch (Throwable t) {
            // Sending is abandoned on any error, and the progress screen gives way as it does
            // when done.
            if (ProgressScreen.instance.isShown()) {
                ProgressScreen.complete();
            }
        }
    }

}
