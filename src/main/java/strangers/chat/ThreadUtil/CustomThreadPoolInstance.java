/*
 * Holds one app-wide CustomThreadPoolExecutor, built with argument 16 when the class first loads.
 */
package strangers.chat.ThreadUtil;

public class CustomThreadPoolInstance {
    public static CustomThreadPoolExecutor threadPoolExecutor = new CustomThreadPoolExecutor(16);
}
