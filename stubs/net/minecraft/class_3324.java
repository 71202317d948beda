// Stands in for Minecraft's PlayerManager: the players online, and broadcasts to them and the console.
package net.minecraft;

import java.util.List;

public class class_3324 {
    private final List<class_3222> players;

    public class_3324(List<class_3222> players) {
        this.players = players;
    }

    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println(message);
        players.forEach(p -> p.method_64398(message));
    }

    public List<class_3222> method_14571() {
        return players;
    }
}
