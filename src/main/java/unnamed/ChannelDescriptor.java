package unnamed;

/**
 * 虚拟信道描述抽象类
 */
public abstract class ChannelDescriptor
{
  /**
   * 得到信道上下文
   * @return 信道上下文
   */
  public abstract TaggedValue2 createContext();

  /**
   * 信道名称
   * @return 得到信道名称
   */
  public abstract String getName();
}
