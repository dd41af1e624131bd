/*
 * Holds a 36-card Jass deck as short string codes, shuffles it, and deals it out in order.
 * Construction loads the localized suit names for the French or German deck and shuffles ten
 * times. After that, getCard() hands out cards from a cursor that only moves forward.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import java.util.Random;

public class Carddesk {
	
	/**
	 * Four suit letters times nine value codes gives the 36 cards. The two coiffeur arrays hold
	 * the same codes with the suits in a different order.
	 */
	public static final String[] CARDDESK = { "a06","a07","a08","a09","a10","a20","a30","a40","a50","b06","b07","b08","b09","b10","b20","b30","b40","b50","c06","c07","c08","c09","c10","c20","c30","c40","c50","d06","d07","d08","d09","d10","d20","d30","d40","d50" };
	public static final String[] CARDDESK_COIFFEUR_F = { "a06","a07","a08","a09","a10","a20","a30","a40","a50","d06","d07","d08","d09","d10","d20","d30","d40","d50","b06","b07","b08","b09","b10","b20","b30","b40","b50","c06","c07","c08","c09","c10","c20","c30","c40","c50" };
	public static final String[] CARDDESK_COIFFEUR_G = { "c06","c07","c08","c09","c10","c20","c30","c40","c50","b06","b07","b08","b09","b10","b20","b30","b40","b50","d06","d07","d08","d09","d10","d20","d30","d40","d50","a06","a07","a08","a09","a10","a20","a30","a40","a50" };
	public static final String[] CARD_COLORS = { "a","b","c","d","u","o","us","os","s" };
	public static final String[] COIFFEUR_CARD_COLORS_F = { "a","b","c","d","o","u","us","os","s" };
	public static final String[] COIFFEUR_CARD_COLORS_G = { "a","b","c","d","o","u","us","os","s" };
	public static final int FRANZ = 0;
	public static final int GERMAN = 1;
	/**
	 * Card image size in pixels.
	 */
	public static final int CARD_WIDTH = 215;
	public static final int CARD_HEIGHT = 336;
	public String[] FRANZ_COLORS_TEXT;
	public String[] GERMAN_COLORS_TEXT;

	private String[] cardDesk;
	private String[] cardDeskColors;
	/**
	 * Index of the next card that getCard() will deal, from 0 to 36.
	 */
	private int pos;

	/**
	 * Initializes the carddesk
	 * @param ctx Android application context
	 * @param type <b>FRANZ</b> or <b>GERMAN</b>
	 */
	Carddesk(Context ctx, int type){
		this.pos = 0;
		// The static array is not copied, so shuffling reorders CARDDESK itself, and all instances
		// share that order.
		cardDesk = Carddesk.CARDDESK;
		// A type other than FRANZ or GERMAN leaves cardDeskColors null.
		switch(type){
		case FRANZ:
			cardDeskColors = ctx.getResources().getStringArray(R.array.franzColorsText);
			break;
		case GERMAN:
			cardDeskColors = ctx.getResources().getStringArray(R.array.germanColorsText);
			break;
		}
		for(int i = 0; i < 10; i++)
			shuffle();
	}

	/**
	 * Shuffles the carddesk
	 */
	private void shuffle() {
		// Fisher-Yates shuffle: for i from 36 down to 2, slot i-1 is swapped with a random slot in
		// [0, i).
		Random rnd = new Random();
		for (int i = cardDesk.length; i > 1; i--)
		{
		    int n = rnd.nextInt(i);
			String tmp = cardDesk[n];
			cardDesk[n] = cardDesk[i - 1];
			cardDesk[i - 1] = tmp;
		}
	}

	/**
	 * @return Next card getter
	 */
	public String getCard(){
		// A 37th call without a new deck throws ArrayIndexOutOfBoundsException.
		String result = cardDesk[pos];
		pos++;
		return result;
	}

	/**
	 * @param index Index of card getter
	 * @return Card from position <b>index</b>
	 */
	public String getCard(int index){
		// Reads a card by position without moving the deal cursor.
		return cardDesk[index];
	}

	/**
	 * @return The carddesk as a string array
	 */
	public String[] getCardDesk(){
		return this.cardDesk;
	}

	/**
	 * @return Card color string array
	 */
	public String[] getCardDeskColors(){
		return this.cardDeskColors;
	}
}
