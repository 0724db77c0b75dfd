/*
 * Holds one player's protection record: city and premium flags, a count of regions they were added
 * to, current and maximum sizes for a home and a city region, and each region's centre. It is a
 * plain mutable holder whose only check is one clamp. The getters hand back the stored arrays and
 * vectors themselves, so Add.recount edits a size array in place through them.
 */
package nero.mprotect;

import com.sk89q.worldedit.BlockVector;

public class User {
	private final String name;
	private boolean isCity;
	private boolean isPremium;
	private int memberIn;
	/**
	 * Each size array has six entries, which Add.recount reads as offsets from the centre in the
	 * order noted there.
	 */
	private int[] citySize;
	private int[] cityMaxSize;
	private int[] homeSize;
	private int[] homeMaxSize;
	private BlockVector homeCords;
	private BlockVector cityCords;
	private BlockVector homeMaxPoint;
	private BlockVector homeMinPoint;
	private BlockVector cityMaxPoint;
	private BlockVector cityMinPoint;

	/**
	 * A fresh record has both flags off, a count of 0, all four arrays at six zeros and both
	 * centres at the origin, which Add's isNull checks treat as undefined.
	 */
	protected User(String name) {
		this(name, false, false, 0, new int[6], new int[6], new int[6], new int[6], new BlockVector(0, 0, 0), new BlockVector(0, 0, 0));
	}
	
	/**
	 * Maximum sizes come before current sizes here, the reverse of the field order.
	 */
	protected User(String name,
					boolean isCity,
					boolean isPremium,
					int memberIn,
					int[] cityMaxSize,
					int[] homeMaxSize,
					int[] citySize,
					int[] homeSize,
					BlockVector homeCords, 
					BlockVector cityCords) {
		this.name = name;
		this.isCity = isCity;
		this.isPremium = isPremium;
		this.memberIn = memberIn;
		this.cityMaxSize = cityMaxSize;
		this.homeMaxSize = homeMaxSize;
		this.citySize = citySize;
		this.homeSize = homeSize;
		this.homeCords = homeCords;
		this.cityCords = cityCords;
	}

	public String getName() {
		return this.name;
	}
	
	public boolean getIsCity() {
		return this.isCity;
	}

	public boolean getIsPremium() {
		return this.isPremium;
	}

	public int getMemberIn() {
		return this.memberIn;
	}

	public int[] getCityMaxSize() {
		return this.cityMaxSize;
	}

	public int[] getHomeMaxSize() {
		return this.homeMaxSize;
	}
	
	public int[] getCitySize() {
		return this.citySize;
	}

	public int[] getHomeSize() {
		return this.homeSize;
	}

	public BlockVector getHomeCords() {
		return this.homeCords;
	}

	public BlockVector getCityCords() {
		return this.cityCords;
	}
	
	public void setIsChange(boolean state) {
		this.isCity = state;
	}

	public void setIsCity(boolean state) {
		this.isCity = state;
	}

	public void setIsPremium(boolean state) {
		this.isPremium = state;
	}

	public void setMemberIn(int number) {
		// Clamped at zero, so decrementing from 0 gives 0, not -1.
		this.memberIn = Math.max(0, number);
	}
	
	public void setCityMaxSize(int[] value) {
		this.cityMaxSize = value;
	}

	public void setHomeMaxSize(int[] value) {
		this.homeMaxSize = value;
	}
	
	public void setCitySize(int[] value) {
		this.citySize = value;
	}

	public void setHomeSize(int[] value) {
		this.homeSize = value;
	}

	public void setCityCords(BlockVector value) {
		this.cityCords = value;
	}
	
	public void setHomeCords(BlockVector value) {
		this.homeCords = value;
	}

	public void setHomeMaxPoint(BlockVector value) {
		this.homeMaxPoint = value;
	}

	public void setHomeMinPoint(BlockVector value) {
		this.homeMinPoint = value;
	}

	public void setCityMaxPoint(BlockVector value) {
		this.cityMaxPoint = value;
	}

	public void setCityMinPoint(BlockVector value) {
		this.cityMinPoint = value;
	}
}
