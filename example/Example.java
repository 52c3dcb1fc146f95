/*
 * Shows three library services one after another: a generated id, an AES round trip through
 * encrypt and decrypt, and a log message handed to the log queue. A latch lets main wait until the
 * sink has printed before the queue handlers are stopped and the id generator is released.
 */
import com.global.base.component.SnowFlakeEx;
import com.global.base.log.LogLevelFlag;
import com.global.base.log.LogPrintMgr;
import com.global.base.log.LogTaskQueueHandlerPool;
import com.global.base.tools.AESUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Example {
    public static void main(String[] args) throws Exception {
        // The generator must be initialised before getInstance; the first number is the machine
        // number and the second the service number.
        SnowFlakeEx.init(1, 2);
        System.out.println("id: " + SnowFlakeEx.getInstance().nextHexStrId(4));

        String key = "0123456789abcdef";
        String cipher = AESUtil.AESEncrypt(AESUtil.Mode.CBC, AESUtil.Padding.PKCS5_PADDING, key, "hello");
        System.out.println("aes: " + cipher + " -> "
                + AESUtil.AESDecrypt(AESUtil.Mode.CBC, AESUtil.Padding.PKCS5_PADDING, key, cipher));

        CountDownLatch printed = new CountDownLatch(1);
        LogPrintMgr.getInstance().initRes(2, (level, msg) -> {
            System.out.println("log " + LogLevelFlag.valueFromInt(level) + ": " + msg);
            printed.countDown();
        });
        LogPrintMgr.getInstance().printLogMsg(LogLevelFlag.LOG_INFO, "demo", "Example", "hello from the log queue");
        // The wait is capped at five seconds, so main goes on even if the sink never runs.
        printed.await(5, TimeUnit.SECONDS);

        LogTaskQueueHandlerPool.getInstance().stopAllQueueHandler(false);
        SnowFlakeEx.unInit();
    }
}
