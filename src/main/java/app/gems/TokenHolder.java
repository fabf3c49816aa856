package app.gems;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class contains data for fetching AuthToken from GEMS.
 */
public class TokenHolder {

    public final AtomicReference<String> token = new AtomicReference<>();

    public CountDownLatch latch;

    public static final TokenHolder INSTANCE = new TokenHolder();

}
