/*
 * Holds one declared card combination for a player: its cards, quantity, value, best card and one
 * of the three TYPE constants. The six-argument constructor and the setters store values as given,
 * with no check against the TYPE constants.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;

public class Weis {
	public final static int TYPE_NORMAL   = 0;
	public final static int TYPE_4GLEICHE = 1;
	public final static int TYPE_STOECKE  = 2;
	
	private int playerNo;
	private ArrayList<Card> weisCards = new ArrayList<Card>();
	private int quantity;
	private int value;
	private String bestCard;
	private int type;

	/**
	 * Leaves the card list empty, bestCard null and every number 0.
	 */
	Weis() {}
	
	Weis(int aPlayerNo, int aQuantity, int aValue, String aBestCard, int aType, ArrayList<Card> aWeisCards) {
		this.playerNo = aPlayerNo;
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.weisCards = aWeisCards;
		this.quantity = aQuantity;
		this.value = aValue;
		this.bestCard = aBestCard;
		this.type = aType;
	}

	public int getPlayerNo() {
		return playerNo;
	}

	public void setPlayerNo(int playerNo) {
		this.playerNo = playerNo;
	}

	public ArrayList<Card> getWeisCards() {
		return weisCards;
	}

	public void setWeisCards(ArrayList<Card> weisCards) {
		this.weisCards = weisCards;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getBestCard() {
		return bestCard;
	}

	public void setBestCard(String bestCard) {
		this.bestCard = bestCard;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	public void setType(int aTyp) {
		this.type = aTyp;
	}

	public int getType() {
		return this.type;
	}
}
