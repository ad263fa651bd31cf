// Stand-in for Paper's ConsoleCommandSender.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() { return "console"; }
}
