/*
 * Carries an error message plus a routing type and an optional player, so command code can throw
 * it and have parse() send the message to a player, a log file or the console.
 */
package nero.mprotect;

import org.bukkit.entity.Player;

public class CmdException extends Exception
{

	private static final long serialVersionUID = 870638193072101739L;
	/**
	 * type - 
	 * user - напарвить ошибку игроку
	 * server - в файл логов
	 * server-console - в консоль
	 * по умолчанию "server"*/
	
	private String type;
	private Player player;
	public CmdException()
	{
		super();
		this.type = null;
		this.player = null;
	}
	
	public CmdException(String message)
	{
		super(message);
		this.type = null;
		this.player = null;
	}
	
	public CmdException(String message, String type)
	{
		super(message);
		this.type = type;
		this.player = null;
	}
	
	public CmdException(String message, String type, Player player)
	{
		super(message);
		this.type = type;
		this.player = player;
	}
	
	/**
	 * A null type falls back to "server". A "user" error with no player returns without logging
	 * anything, and a type matching none of the three names is silently dropped. Matching ignores
	 * case.
	 */
	public static void parse(CmdException error)
	{
		String separate = "=========================================";
		String type = error.getType() == null ? "server" : error.getType();
		String message = error.getMessage();
		Player player = error.getPlayer();
		
		if (type.equalsIgnoreCase("user"))
		{
			if (player == null)return;
			Logger.answer(player, message);
		}
		if (type.equalsIgnoreCase("server"))
		{
			Logger.logToFile(message);
		}
		if (type.equalsIgnoreCase("server-console"))
		{
			Logger.log(message);
		}
		
	}

	public String getType()
	{
		return type;
	}

	public Player getPlayer()
	{
		return player;
	}
	
	public CmdException(Throwable t)
	{
		super(t);
		this.type = null;
		this.player = null;
	}

}
