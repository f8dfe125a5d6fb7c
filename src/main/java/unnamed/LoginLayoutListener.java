package unnamed;

/**
 * 设备登录界面监听器。
 */
interface LoginLayoutListener {
    /**
     * 执行回调。
     */
    public void execute();
}
