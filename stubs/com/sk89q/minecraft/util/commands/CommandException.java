// Stand-in for WorldEdit's CommandException: a command's refusal, with its message.
package com.sk89q.minecraft.util.commands;

public class CommandException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }
}
