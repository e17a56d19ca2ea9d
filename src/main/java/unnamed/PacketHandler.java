package unnamed;

public abstract class PacketHandler {
    public abstract void handle(HardKeyboardChannel channel);   
}
