package ch.weltarel.swissjass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class KI {

    /**
     * Returns the index of the best KI card within the full card stock of the player
     *
     * @param player        player number
     * @param currentStich  current stich
     * @param currentSpiel  current game
     * @param partie        current game match
     * @param counter       counter instance
     * @return              the best KI card number
     */

    public static int getBestCardIndex(int player, Stich currentStich, Spiel currentSpiel, Partie partie, Counter counter) {
        // Dim local Variables
        int cardNo, i, cardNumber = -1, zwingCard;

        // get Model Objects and current data...
        KI.counter = counter;

        // get Arraylists
        possibleVorhandCards = new ArrayList<>();
        possibleTrumpfCards = new ArrayList<>();
        possibleVerwerfCards = new ArrayList<>();

        // get model data
        KI.currentPlayer = player;
        KI.partnerPlayer = getPartnerPlayer(currentPlayer);
        KI.currentStich = currentStich;
        KI.fullCardStock = partie.getPlayer(currentPlayer).getCardStock();
        KI.currentSpiel = currentSpiel;
        KI.possibleCardStock = getPossibleCards(currentSpiel, fullCardStock, currentStich);
        KI.trumpfColor = currentSpiel.getTrumpfColor().substring(0, 1);
        KI.vorhandColor = currentStich.getVorhandColor();
        KI.playerRole = getPlayerRole(currentPlayer);
        KI.vorhandColorCount = countCardsPerColor(vorhandColor);
        KI.trumpfColorCount = countCardsPerColor(trumpfColor);

        // get the possible cards for our player
        cardNo = possibleCardStock.size();
        // return the Card when only one card is possible
        if (cardNo == 1) {
            return getCardNumber(possibleCardStock.get(0), fullCardStock);
        }

        // get the Cards we have in vorhand, trumpf and discard
        for (i = 0; i < possibleCardStock.size(); i++) {
            // get the vorhand cards...
            if (possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(vorhandColor) && !vorhandColor.equalsIgnoreCase(trumpfColor)) {
                possibleVorhandCards.add(possibleCardStock.get(i));
            } else {
                // get the Trumpf Cards or else the discard
                if (possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(trumpfColor)) {
                    possibleTrumpfCards.add(possibleCardStock.get(i));
                } else {
                    possibleVerwerfCards.add(possibleCardStock.get(i));
                }
            }
        }

        // Get the Trumpf Count...
        if (!isUndeObe()) {
            KI.trumpfCount = 9 - currentSpiel.getTrumpfCounter() - trumpfColorCount
                    - currentSpiel.getWeisTrumpfCount(getPartnerPlayer(currentPlayer), true);
        }
        KI.gameTrumpfCount = 9 - currentSpiel.getTrumpfCounter();
        KI.isMatchPossible = isMatchPossible(currentSpiel);
        KI.currentStichPoints = currentStich.getPoints();
        KI.offeneStiche = 9 - currentSpiel.getStichCount();
        KI.playerPosition = getPlayerPos(currentStich);
        KI.playAs = playAs();
        int stichno = currentSpiel.getStichCount();

        // built the arraylist with the actions to check in correct order...
        ArrayList<Integer> actions = new ArrayList<>();
        switch (playerRole) {
        case TRUMPFER_VORHAND:
            switch (playerPosition) {
            case 1:
                if (stichno == 1) {
                    if (!isUndeObe()) {
                        actions.add(F_HOECHSTER_TRUMPF);
                    } else {
                        actions.add(F_BOCK_SPIELEN);
                    }
                } else if (stichno == 2 || stichno == 3) {
                    actions.add(F_ZIEHEN);
                    actions.add(F_BOCK_SPIELEN);
                    actions.add(F_PARTNER_WEIS);
                    actions.add(F_NACHDOPPELN);
                    actions.add(F_RETOURNIEREN);
                    actions.add(F_ANZIEHEN);
                } else {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_BOCK_SPIELEN);
                    actions.add(F_PARTNER_WEIS);
                    actions.add(F_NACHDOPPELN);
                    actions.add(F_RETOURNIEREN);
                    actions.add(F_ANZIEHEN);
                }
                break;

            case 2:
                if (stichno != 1) {
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                }
                break;

            case 3:
            case 4:
                if (stichno != 1) {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_SCHMIEREN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                }
                break;
            }
            break;

        case TRUMPFER_RUECKHAND:
            switch (playerPosition) {
            case 1:
                if (stichno != 1) {
                    if (stichno == 2 || stichno == 3) {
                        actions.add(F_SPECIAL_CASES);
                        actions.add(F_ZIEHEN);
                        actions.add(F_BOCK_SPIELEN);
                        actions.add(F_PARTNER_WEIS);
                        actions.add(F_NACHDOPPELN);
                        actions.add(F_RETOURNIEREN);
                        actions.add(F_ANZIEHEN);
                    } else {
                        actions.add(F_SPECIAL_CASES);
                        actions.add(F_BOCK_SPIELEN);
                        actions.add(F_PARTNER_WEIS);
                        actions.add(F_NACHDOPPELN);
                        actions.add(F_RETOURNIEREN);
                        actions.add(F_ANZIEHEN);
                    }
                }
                break;

            case 2:
                if (stichno != 1) {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                }
                break;

            case 3:
                if (stichno != 1) {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_SCHMIEREN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                } else {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_UEBERNEHMEN);
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_SCHMIEREN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                }
                break;

            case 4:
                actions.add(F_SPECIAL_CASES);
                actions.add(F_AS_SICHERN);
                actions.add(F_ABSTECHEN);
                actions.add(F_SCHMIEREN);
                actions.add(F_FARBEN);
                actions.add(F_VERWERFEN);
                break;
            }
            break;

        case TRUMPFER_VORHAND_PARTNER:
        case TRUMPFER_RUECKHAND_PARTNER:
            switch (playerPosition) {
            case 1:
                switch (stichno) {
                case 1:
                    if (!isUndeObe()) {
                        actions.add(F_HOECHSTER_TRUMPF);
                    } else {
                        actions.add(F_BOCK_SPIELEN);
                    }
                    actions.add(F_ANZIEHEN);
                    break;
                case 2:
                    actions.add(F_ZIEHEN);
                    actions.add(F_BOCK_SPIELEN);
                    actions.add(F_PARTNER_WEIS);
                    actions.add(F_NACHDOPPELN);
                    actions.add(F_RETOURNIEREN);
                    actions.add(F_ANZIEHEN);
                    break;
                default:
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_BOCK_SPIELEN);
                    actions.add(F_PARTNER_WEIS);
                    actions.add(F_NACHDOPPELN);
                    actions.add(F_RETOURNIEREN);
                    actions.add(F_ANZIEHEN);
                    break;
                }
                break;

            case 2:
                actions.add(F_SPECIAL_CASES);
                actions.add(F_AS_SICHERN);
                actions.add(F_ABSTECHEN);
                actions.add(F_FARBEN);
                actions.add(F_VERWERFEN);
                break;

            case 3:
                if (stichno != 1) {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_SCHMIEREN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                } else {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_AS_SICHERN);
                    if (!isUndeObe()) {
                        actions.add(F_PUUR_NICHT_BLUT);
                    } else {
                        actions.add(F_ABSTECHEN);
                    }
                    actions.add(F_SCHMIEREN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                }
                break;

            case 4:
                actions.add(F_SPECIAL_CASES);
                actions.add(F_AS_SICHERN);
                actions.add(F_ABSTECHEN);
                actions.add(F_SCHMIEREN);
                actions.add(F_FARBEN);
                actions.add(F_VERWERFEN);
                break;
            }
            break;

        case NICHTTRUMPFER:
            switch (playerPosition) {
            case 1:
                if (stichno != 1) {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_BOCK_SPIELEN);
                    actions.add(F_PARTNER_WEIS);
                    actions.add(F_NACHDOPPELN);
                    actions.add(F_RETOURNIEREN);
                    actions.add(F_ANZIEHEN);
                }
                break;

            case 2:
            case 4:
                actions.add(F_SPECIAL_CASES);
                actions.add(F_AS_SICHERN);
                actions.add(F_ABSTECHEN);
                actions.add(F_SCHMIEREN);
                actions.add(F_FARBEN);
                actions.add(F_VERWERFEN);
                break;

            case 3:
                if (stichno != 1) {
                    actions.add(F_SPECIAL_CASES);
                    actions.add(F_AS_SICHERN);
                    actions.add(F_ABSTECHEN);
                    actions.add(F_SCHMIEREN);
                    actions.add(F_FARBEN);
                    actions.add(F_VERWERFEN);
                }
                break;
            }
            break;
        }

        // loop through the action-array and execute the action
        for (int action : actions) {
            switch (action) {
            case F_ZIEHEN:
                cardNumber = ziehen();
                break;

            case F_BOCK_SPIELEN:
                cardNumber = getBockCard();
                break;

            case F_ABSTECHEN:
                cardNumber = getBattingCard();
                break;

            case F_ANZIEHEN:
                cardNumber = getAnziehCard();
                break;

            case F_VERWERFEN:
                cardNumber = getVerwerfCard();
                break;

            case F_SCHMIEREN:
                cardNumber = schmieren();
                break;

            case F_HOECHSTER_TRUMPF:
                cardNumber = getHighestTrumpfCard();
                break;

            case F_PUUR_NICHT_BLUT:
                cardNumber = playTrumpfBuur();
                break;

            case F_UEBERNEHMEN:
                cardNumber = uebernehmen();
                break;

            case F_FARBEN:
                cardNumber = getFarbenCard();
                break;

            case F_SPECIAL_CASES:
                cardNumber = specialCases();
                break;

            case F_NACHDOPPELN:
                cardNumber = nachdoppeln();
                break;

            case F_AS_SICHERN:
                cardNumber = asSichern();
                break;

            case F_RETOURNIEREN:
                cardNumber = retournieren();
                break;

            case F_PARTNER_WEIS:
                cardNumber = playPartnerWeisColor();
                break;
            }

            if (cardNumber > -1) {
                // Set ki moves...
                currentSpiel.getPlayers().get(currentPlayer).setLastAction(action);
                break;
            }
        }

        // If no card choosen yet...
        if (cardNumber == -1) {
            // Check for lowest vorhand color card
            zwingCard = getLowestCard(vorhandColor, possibleCardStock);
            if (zwingCard == -1) {
                zwingCard = getLowestCard("", possibleCardStock);
            }
            if (zwingCard == -1) {
                zwingCard = 0;
            }
            // Return zwingcard Number
            cardNumber = zwingCard;
        }

        return getCardNumber(possibleCardStock.get(cardNumber), fullCardStock);
    }

    /**
     * We try to ziehen...
     *
     * @return  -1 or player card to move
     */

    private static int ziehen() {
        // Dim local Variables
        int trumpfCardCount, position, returnValue = -1;

        // check if Undeufe or Obeabe
        if (isUndeObe()) {
            return -1;
        }

        // Only when ziehen is on or we took over the stich before
        if (!currentSpiel.isZiehen() && currentSpiel.getPlayers().get(currentPlayer).getLastAction() != F_UEBERNEHMEN) {
            return -1;
        }

        // The other team showed more trumpf cards in their weis than we have
        if (getGegnerWeisTrumpfCount() > trumpfColorCount) {
            return -1;
        }

        // Check Trump count
        trumpfCardCount = 9 - currentSpiel.getTrumpfCounter() - trumpfColorCount -
                        currentSpiel.getWeisTrumpfCount(getPartnerPlayer(currentPlayer), false);
        if (!currentSpiel.isCardGone(trumpfColor + "20")) {
            trumpfCardCount--;
        }

        // Do we have enough Trumpf cards to go alone ??
        if (hasOtherTeamTrumpf(currentSpiel, false) && trumpfColorCount > 0) {
            int bockCount = getBockCardCount("") + getPartnerWeisBockCount();
            int partner = getPartnerPlayer(currentPlayer);
            if (trumpfCardCount <= 3) {
                boolean goAlone = (trumpfCardCount == 3 && (playerRole == TRUMPFER_VORHAND || playerRole == TRUMPFER_RUECKHAND)
                        && trumpfColorCount > 1)
                        || (trumpfCardCount > 1 && (playerRole == TRUMPFER_VORHAND_PARTNER || playerRole == TRUMPFER_RUECKHAND_PARTNER))
                        || (trumpfCardCount == 2 && (playerRole == TRUMPFER_VORHAND || playerRole == TRUMPFER_RUECKHAND)
                        && ((bockCount > 0 && trumpfColorCount > 1) || trumpfColorCount > 2))
                        || (trumpfCardCount == 1 && (haveHighestTrumpfCard() || hasPlayerTrumpf(partner))
                        && (trumpfColorCount + currentSpiel.getWeisTrumpfCount(partner, false) > 1))
                        || (trumpfCardCount == 1 && haveHighestTrumpfCard() && (bockCount > 1 || trumpfColorCount > 2)
                        && trumpfColorCount > 1)
                        || ((gameTrumpfCount - trumpfColorCount == 1) && trumpfCardCount > 0 && !hasPlayerTrumpf(partner)
                        && trumpfColorCount > 1);
                if (!goAlone) {
                    // Return... normal process...
                    return returnValue;
                }
            }
            // Play the highest trumpf card only when it is a bock
            position = getHighestCard(trumpfColor, possibleCardStock);
            if ((position != -1) && !haveHighestTrumpfCard()) {
                position = getLowestCard(trumpfColor, possibleCardStock);
            }
            returnValue = position;
        }

        return returnValue;
    }

    /**
     * We try to play a bock...
     *
     * @return      -1 or player card to play
     */

    private static int getBockCard() {
        // Dim local Variables
        int cardNumber;
        ArrayList<String> bockArray = new ArrayList<>();
        // Dim local Variables for Strings
        String bockColor;

        // look if we have allready a card to play...
        for (String card : possibleCardStock) {
            if (isBock(currentSpiel, card, currentPlayer, true, false)) {
                bockColor = card.substring(0, 1);
                if (!bockColor.equalsIgnoreCase(trumpfColor)) {
                    bockArray.add(card);
                }
            }
        }

        // return the card number to play with the best value
        cardNumber = getHighestCard("", bockArray);
        if (cardNumber > -1) {
            cardNumber = getCardNumber(bockArray.get(cardNumber), possibleCardStock);
        }
        return cardNumber;
    }

    /**
     * We try to win the stich against the other team...
     *
     * @return      -1 or player card to play
     */

    private static int getBattingCard() {
        // Dim local Variables
        int winnerCardNo, cardForce, position, returnValue = -1;
        // Dim local Variables for Strings
        String winnerCard;
        // Dim local arrays
        ArrayList<String> bufferCards = new ArrayList<>();

        // If our partner wins the stich with a bock leave it to him...
        if ((!isPartnerBock() || (getBockCardCount("") >= offeneStiche && hasOnlyTrumpf(possibleCardStock, trumpfColor))
                || hasOnlyColor(vorhandColor) || (currentStich.getWinner() != partnerPlayer)
                || (getBockCardCount(vorhandColor) > 1)) && !getPartnerCard().equalsIgnoreCase(trumpfColor + "50")) {
            winnerCardNo = currentStich.getWinnerCardIndex();
            // get current winner card...
            winnerCard = currentStich.getCards().get(winnerCardNo).getCard();
            cardForce = getCardForce(currentSpiel, winnerCard, trumpfColor, false);
            for (String vorhandCard : possibleVorhandCards) {
                // Keep the ace unless we play it...
                if ((!vorhandCard.substring(1, 3).equalsIgnoreCase("50") || playAs)
                        && getCardForce(currentSpiel, vorhandCard, trumpfColor, false) > cardForce) {
                    bufferCards.add(vorhandCard);
                }
            }

            position = -1;
            if (bufferCards.size() > 0 && (!vorhandColor.equalsIgnoreCase(trumpfColor))) {
                if (isBock(currentSpiel, bufferCards.get(getHighestCard(vorhandColor, bufferCards)),
                            currentPlayer, true, false) && (playerPosition != 4) &&
                            hasFellowPlayersColor(currentSpiel, currentStich.getVorhandColor())) {
                    // It is a Bock... we play it...
                    position = getHighestCard(vorhandColor, bufferCards);
                } else if (playerPosition == 4 || !hasFellowPlayersColor(currentSpiel, currentStich.getVorhandColor())) {
                    if (hasFellowPlayersTrumpf(currentSpiel)) {
                        position = getHighestCard(vorhandColor, bufferCards);
                    } else {
                        position = getLowestCard(vorhandColor, bufferCards);
                    }

                    // prefer the 10 of the vorhandColor when it beats the stich
                    if (haveCard(vorhandColor + "10")) {
                        int cardNo = 0;
                        for (String bufferCard : bufferCards) {
                            if (bufferCard.equalsIgnoreCase(vorhandColor + "10")) {
                                position = cardNo;
                            }
                            cardNo++;
                        }
                    }
                } else if (!isMatchPossible && hasPlayerTrumpf(currentPlayer) && !isUndeObe()) {
                    position = getLowestCard(vorhandColor, bufferCards);
                }
            }

            if (position > -1) {
                // In undeufe or obeabe play the lowest bock when nobody behind us has the color
                if (isUndeObe() && !hasFellowPlayersColor(currentSpiel, vorhandColor)) {
                    ArrayList<String> bockCards = new ArrayList<>();
                    for (String bufferCard : bufferCards) {
                        if (isBock(currentSpiel, bufferCard, currentPlayer, true, false)) {
                            bockCards.add(bufferCard);
                        }
                    }
                    int lowestBock = getLowestCard(vorhandColor, bockCards);
                    position = lowestBock > -1 ? getCardNumber(bockCards.get(lowestBock), bufferCards) : -1;
                }
                if (position > -1) {
                    position = getCardNumber(bufferCards.get(position), possibleCardStock);
                }
            }

            // Check if we can win the stich with a trumpf card
            if ((position == -1) && (!isPartnerBock() || (getBockCardCount("") >= offeneStiche)
                    || (currentStich.getWinner() != partnerPlayer)) && (!getPartnerCard().equalsIgnoreCase(trumpfColor + "50"))) {
                bufferCards = new ArrayList<>();
                for (String trumpfCard : possibleTrumpfCards) {
                    if (getCardForce(currentSpiel, trumpfCard, trumpfColor, false) > cardForce) {
                        bufferCards.add(trumpfCard);
                    }
                }
                if (bufferCards.size() > 0) {
                    // Without trumpf behind us we act like the last player
                    int checkPosition = !hasFellowPlayersTrumpf(currentSpiel) ? 4 : playerPosition;
                    if (checkPosition != 4) {
                        boolean keepTrumpf = !isMatchPossible && ((currentStich.getPoints() < getAverageStichPoints()) ||
                                (offeneStiche >= 5)) && (currentStich.getPoints() < 14) &&
                                (currentStich.getPoints() < 10 || (trumpfColorCount < 2 && offeneStiche > 3)) &&
                                ((gameTrumpfCount < offeneStiche) || (offeneStiche >= 8) || (gameTrumpfCount <= trumpfColorCount)) &&
                                ((getBockCardCount("") <= 0) || (trumpfCount != 0)) &&
                                (!vorhandColor.equalsIgnoreCase(trumpfColor) || !isBock(currentSpiel,
                                    bufferCards.get(getLowestCard(trumpfColor, bufferCards)), currentPlayer, false, false));
                        if (!keepTrumpf) {
                            position = getHighestCard(trumpfColor, bufferCards);
                            // 09 and 20 of trumpf are both still out, dont play !!
                            if (!currentSpiel.isCardGone(trumpfColor + "09") && !currentSpiel.isCardGone(trumpfColor + "20")) {
                                position = -1;
                            }
                            if ((position > -1) && !currentSpiel.isCardGone(trumpfColor + "09") &&
                                    !bufferCards.get(position).substring(1, 3).equalsIgnoreCase("09")) {
                                position = getLowestCard(trumpfColor, bufferCards);
                            }
                        }
                    } else {
                        boolean keepTrumpf = !isMatchPossible && ((currentStich.getPoints() < getAverageStichPoints()) ||
                                (offeneStiche >= 5)) && (!currentStich.getVorhandColor().equalsIgnoreCase(trumpfColor) ||
                                (trumpfColorCount <= bufferCards.size())) && (currentStich.getPoints() < 14) &&
                                (currentStich.getPoints() < 10 || (trumpfColorCount < 2 && offeneStiche > 3)) &&
                                ((gameTrumpfCount < offeneStiche) || (offeneStiche >= 8) || (gameTrumpfCount <= trumpfColorCount)) &&
                                ((getBockCardCount("") <= 0) || (trumpfCount != 0)) &&
                                (!vorhandColor.equalsIgnoreCase(trumpfColor) || !isBock(currentSpiel,
                                    bufferCards.get(getLowestCard(trumpfColor, bufferCards)), currentPlayer, false, false));
                        if (!keepTrumpf) {
                            position = getLowestCard(trumpfColor, bufferCards);
                            if (!currentSpiel.isCardGone(trumpfColor + "20") && haveCard(trumpfColor + "09") &&
                                    ((trumpfColorCount == 2) || (currentSpiel.getStichCount() > 5))) {
                                position = getHighestCard(trumpfColor, bufferCards);
                            }
                        }
                    }
                }

                if (position > -1) {
                    position = getCardNumber(bufferCards.get(position), possibleCardStock);
                }

                // If I am the last player or nobody can trumpf after us and the Partner has a Bock do not play anything
                if (((playerPosition == 4) && isPartnerBock()) || ((playerPosition == 3) && isPartnerBock() &&
                        !hasFellowPlayersTrumpf(currentSpiel))) {
                    position = -1;
                }
            }

            // check if it is okay to play the nell or the buur for this stich...
            if (position > -1) {
                int trumpfForce = getCardForce(currentSpiel, possibleCardStock.get(position), trumpfColor, false);
                if ((trumpfForce == 99)
                        ? (!isMatchPossible && (currentStichPoints < 10))
                        : ((trumpfForce == 100) && (!isMatchPossible || (currentSpiel.getStichCount() == 1))
                        && (currentStichPoints < 14))) {
                    return returnValue;
                }
            }
            returnValue = position;
        }

        return returnValue;
    }

    /**
     * We try to play a color of our partner's weis...
     *
     * @return      -1 or player card to play
     */

    private static int playPartnerWeisColor() {
        // Dim local Variables
        int cardNo, returnValue = -1;
        // Dim local arrays
        ArrayList<String> bockColorArray = getPartnerWeisColor();
        // Dim local Strings
        String bockColor;

        for (int i = 0; i < bockColorArray.size(); i++) {
            bockColor = bockColorArray.get(i);
            if (!bockColor.equalsIgnoreCase("") && !bockColor.equalsIgnoreCase(trumpfColor)) {
                // Loop through cards for the Bock
                for (cardNo = 0; cardNo < possibleCardStock.size(); cardNo++) {
                    // Check if we found a card of this color we can play...
                    if (possibleCardStock.get(cardNo).substring(0, 1).equalsIgnoreCase(bockColor)) {
                        returnValue = cardNo;
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * We try to anziehen...
     *
     * @return      -1 or player card to play
     */

    private static int getAnziehCard() {
        int cardNo;
        String[] cardColor = {"a", "b", "c", "d"};
        String color;
        ArrayList<String> cardSuggest = new ArrayList<>();
        // Dim local arrays
        ArrayList<String> playerHasVerworfen = currentSpiel.getPlayerHasVerworfen(partnerPlayer);
        ArrayList<String> bockColorArray = getGegnerBockColors();
        ArrayList<String> suggestedCardStock = new ArrayList<>(possibleCardStock);

        // If underef sort from highest to lowest...
        if (trumpfColor.equalsIgnoreCase("u")) {
            Collections.sort(suggestedCardStock, Collections.reverseOrder());
        }

        // Get the color we finally like to anziehen
        for (cardNo = 0; cardNo < cardColor.length; cardNo++) {
            color = cardColor[cardNo];
            if (!playerHasVerworfen.contains(color) && !bockColorArray.contains(color) &&
                    !color.equalsIgnoreCase(trumpfColor) && !currentSpiel.getPlayerHasNichtAngegeben(partnerPlayer).contains(color)) {
                cardSuggest.add(color);
            }
        }

        // if cardSuggest has only one color try to anziehen with a non bock card...
        if (cardSuggest.size() == 1) {
            for (String card : cardSuggest) {
                for (cardNo = 0; cardNo < suggestedCardStock.size(); cardNo++) {
                    if (suggestedCardStock.get(cardNo).substring(0, 1).equalsIgnoreCase(card) &&
                            !card.equalsIgnoreCase(trumpfColor) && !isBock(currentSpiel,
                            suggestedCardStock.get(cardNo), currentPlayer, true, false)) {
                        return getCardNumber(suggestedCardStock.get(cardNo), possibleCardStock);
                    }
                }
            }
        }

        // Try anziehen with a card of the best color
        color = getBestColor();
        for (cardNo = 0; cardNo < suggestedCardStock.size(); cardNo++) {
            // Not the ace (except undeufe), not the 10 and not the 08 in undeufe or obeabe
            if (suggestedCardStock.get(cardNo).substring(0, 1).equalsIgnoreCase(color)) {
                if ((!suggestedCardStock.get(cardNo).substring(1, 3).equalsIgnoreCase("50") ||
                        trumpfColor.equalsIgnoreCase("u")) && !suggestedCardStock.get(cardNo).substring(1, 3).equalsIgnoreCase("10")
                        && !(suggestedCardStock.get(cardNo).substring(1, 3).equalsIgnoreCase("08") &&
                        trumpfColor.equalsIgnoreCase("u")) && !(suggestedCardStock.get(cardNo).substring(1, 3).equalsIgnoreCase("08") &&
                        trumpfColor.equalsIgnoreCase("o"))) {
                    return getCardNumber(suggestedCardStock.get(cardNo), possibleCardStock);
                }
            }
        }

        return -1;
    }

    /**
     * We try to verwerfen...
     *
     * @return      -1 or player card to play
     */

    private static int getVerwerfCard() {
        int cardNumber = -1, position;
        String worstColor, oldTrumpfColor = trumpfColor;

        // When "os" or "us" and stich 8... play the lowest card in the reversed order
        if ((currentSpiel.getOriginalTrumpfColor().length() > 1) &&
                currentSpiel.getOriginalTrumpfColor().substring(1, 2).equalsIgnoreCase("s") &&
                (currentSpiel.getStichCount() == 8)) {
            if (trumpfColor.equalsIgnoreCase("o")) {
                trumpfColor = "u";
            } else {
                if (trumpfColor.equalsIgnoreCase("u")) {
                    trumpfColor = "o";
                }
            }
            cardNumber = getLowestCard("", possibleCardStock);
            trumpfColor = oldTrumpfColor;  // Back to old original trumpfcolor...
            return cardNumber;
        }

        // Check for worst color and get lowest card of worst color
        worstColor = getWorstColor();
        cardNumber = !worstColor.equalsIgnoreCase("") ? getLowestCard(worstColor, possibleCardStock) : cardNumber;

        // Still no card, get lowest card...
        cardNumber = cardNumber == -1 ? getLowestCard("", possibleCardStock) : cardNumber;

        // Check if the card is a bock, an ace or a 10 and throw a low trumpf card instead...
        if ((cardNumber > -1) && !isPartnerBock()) {
            if (isBock(currentSpiel, possibleCardStock.get(cardNumber), currentPlayer, false, true) ||
                    (possibleCardStock.get(cardNumber).substring(1, 3).equalsIgnoreCase("50") && !isUndeObe()) ||
                    possibleCardStock.get(cardNumber).substring(1, 3).equalsIgnoreCase("10")) {
                position = getLowestCard(trumpfColor, possibleCardStock);
                if (position > -1) {
                    cardNumber = position;
                }
            }
        }

        return cardNumber;
    }

    /**
     * We try to play the Farbenzwang...
     *
     * @return      -1 or player card to play
     */

    private static int getFarbenCard() {
        return hasVorhandCard(possibleCardStock, currentStich) ? getLowestCard(vorhandColor, possibleCardStock) : -1;
    }

    /**
     * We try to retournieren...
     *
     * @return      -1 or player card to play
     */

    private static int retournieren() {
        int cardNumber = -1, playerNumber = getPartnerPlayer(currentPlayer);
        ArrayList<String> bockArray = getGegnerBockColors();

        // Check if he made any anziehen
        if (currentSpiel.getPlayerHasAngezogen().get(playerNumber).size() > 0) {
            // Loop through the anziehen and check the cards
            for (int i = 0; i < currentSpiel.getPlayerHasAngezogen().get(playerNumber).size(); i++) {
                // Get anzieh color, check if not a bock of the other team and retournieren
                String anziehCard = currentSpiel.getPlayerHasAngezogen().get(playerNumber).get(i);
                if (!bockArray.contains(anziehCard)) {
                    cardNumber = getHighestCard(anziehCard, possibleCardStock);
                    if (cardNumber > -1) {
                        // Remove the anziehCard from the anziehen array
                        currentSpiel.getPlayerHasAngezogen().get(playerNumber).remove(i);
                        break;
                    }
                }
            }
        }

        return cardNumber;
    }

    /**
     * We try to schmieren...
     *
     * @return      -1 or player card to play
     */

    private static int schmieren() {
        if (currentSpiel.getPlayerHasVerworfen(currentPlayer).size() == 0) {
            return -1;
        }

        int position = -1;
        if (isPartnerBock()) {
            // We can also give a bock or the ace if nobody behind us can trumpf...
            boolean partnerSchmierCheck = (gameTrumpfCount >= 9 - currentSpiel.getStichCount()) &&
                    !hasFellowPlayersTrumpf(currentSpiel) && !isUndeObe() && ((!hasPlayerTrumpf(partnerPlayer) &&
                    !hasPlayerTrumpf(currentPlayer)) || (currentSpiel.getStichCount() == 8));

            // Loop through the cards and check for Vorhand and Trumpfcolor...
            for (int cardNo = 0; cardNo < possibleCardStock.size(); cardNo++) {
                String card = possibleCardStock.get(cardNo);
                if ((card.substring(0, 1).equalsIgnoreCase(vorhandColor) || !hasVorhandCard(possibleCardStock, currentStich))
                        && !card.substring(0, 1).equalsIgnoreCase(trumpfColor) && (!isBock(currentSpiel, card, currentPlayer, false, true) || partnerSchmierCheck)) {
                    // Get the Card value
                    int value = Integer.valueOf(card.substring(1, 3));
                    // 10, or 8 in undeufe, or the ace
                    if ((value == 10) || ((value == 8) && isUndeObe()) || ((value == 50) && partnerSchmierCheck)) {
                        position = cardNo;
                    }
                }
            }
        }

        return position;
    }

    /**
     * We try to play an trumpfbuur...
     *
     * @return      -1 or player card to play
     */

    private static int playTrumpfBuur() {
        // Dim local Variables
        int cardNo = -1;
        // Dim local Strings
        String partnerCard;

        if (!isUndeObe()) {
            // Get the Partner Card...
            partnerCard = getPartnerCard();

            // If Partner play trumpf and we have a trumpfbuur
            if (partnerCard.substring(0, 1).equalsIgnoreCase(trumpfColor) && haveCard(trumpfColor + "20")) {
                // Check which trumpfard we play based on Card-Count...
                if (((trumpfColorCount <= 2) && (currentStich.getPoints() < 14)) || isPartnerBock()) {
                    if (trumpfColorCount == 2) {
                        // Return lowest trumpfcard...
                        cardNo = getLowestCard(trumpfColor, possibleCardStock);
                    } else {
                        // Return only worst card...
                        cardNo = getLowestCard(getWorstColor(), possibleCardStock);
                    }
                } else {
                    cardNo = getCardPos(trumpfColor + "20");
                }
            }
        }

        return cardNo;
    }

    /**
     * We try to give the height trump card...
     *
     * @return      -1 or player card to play
     */

    private static int getHighestTrumpfCard() {
        if (!isUndeObe()) {
            if (haveCard(trumpfColor + "20") && (trumpfColorCount < 3)) {
                if ((trumpfColorCount == 2) && (playerRole == TRUMPFER_VORHAND)) {
                    // Return lowest trumpf card...
                    return getLowestCard(trumpfColor, possibleCardStock);
                } else {
                    if ((trumpfColorCount == 2) && ((playerRole == TRUMPFER_VORHAND_PARTNER)
                            || (playerRole == TRUMPFER_RUECKHAND_PARTNER))) {
                        return getHighestCard(trumpfColor, possibleCardStock);
                    } else {
                        if (trumpfColorCount == 1) {
                            // Return only worst card...
                            return getLowestCard(getWorstColor(), possibleCardStock);
                        } else {
                            if (trumpfColorCount == 0) {
                                // Return Bildli of the best color...
                                return getPictureCard(getBestColor());
                            }
                        }

                    }
                }
                return -1;
            }

            // Check if the card was not allready send
            if (!haveCard(trumpfColor + "20")) {
                // The partner of the trumpfer plays the highest trumpf
                if ((playerRole == TRUMPFER_VORHAND_PARTNER) || (playerRole == TRUMPFER_RUECKHAND_PARTNER)) {
                    return getHighestCard(trumpfColor, possibleCardStock);
                } else {
                    // else dont play the highest Trump Card
                    return getLowestCard(trumpfColor, possibleCardStock);
                }
            }

            return getHighestCard(trumpfColor, possibleCardStock);
        }

        return -1;
    }

    /**
     * We try to uebernehmen
     *
     * @return      -1 or player card to play
     */

    private static int uebernehmen() {
        // Dim local Variables
        int cardNumber = -1;
        // Dim local Strings
        String winnerCard, partnerCard;
        String returnCard;

        if (!isUndeObe()) {
            // Get the Partner Card...
            partnerCard = getPartnerCard();

            // Get the force of the winner card
            int winnerNo = currentStich.getWinnerCardIndex();
            winnerCard = currentStich.getCards().get(winnerNo).getCard();
            int trumpfForce = getCardForce(currentSpiel, winnerCard, trumpfColor, false);

            // What to do when partner played trump card and we have the buur...
            if (getPartnerCard().substring(0, 1).equalsIgnoreCase(trumpfColor) && haveCard(trumpfColor + "20")) {
                if (trumpfColorCount > 2) {
                    if (partnerCard.substring(0,1).equalsIgnoreCase(trumpfColor) &&
                            partnerCard.substring(1, 3).equalsIgnoreCase("09") || isPartnerBock()) {
                        returnCard = trumpfColor;
                        cardNumber = getLowestCard(returnCard, possibleCardStock);
                    } else {
                        // Return the buur in other cases...
                        returnCard = trumpfColor + "20";
                        cardNumber = getCardPos(returnCard);
                    }
                } else {
                    if (trumpfColorCount == 2) {
                        if ((currentStich.getPoints() < 14)  || isPartnerBock()) {
                            // Return lowest trumpf card...
                            cardNumber = getLowestCard(trumpfColor, possibleCardStock);
                        } else {
                            cardNumber = getHighestCard(trumpfColor, possibleCardStock);
                        }
                    } else {
                        // Return only worst card...
                        cardNumber = getLowestCard(getWorstColor(), possibleCardStock);
                    }
                }
            } else {
                if (getPartnerCard().substring(0,1).equalsIgnoreCase(trumpfColor)) {
                    if (currentStich.getWinner() != partnerPlayer) {
                        // Loop through the cards and check for trumpfcolor...
                        cardNumber = getHighestCard(trumpfColor, possibleCardStock);
                        if (cardNumber > -1) {
                            if (((getCardForce(currentSpiel, possibleCardStock.get(cardNumber), trumpfColor, false) < trumpfForce) ||
                                    (trumpfColorCount < 3) || possibleCardStock.get(cardNumber).equalsIgnoreCase(trumpfColor + "09"))) {
                                cardNumber = getLowestCard(trumpfColor, possibleCardStock);
                            }
                        }
                    }
                } else {
                    if (currentStich.getWinner() != partnerPlayer) {
                        // Loop through the cards and check for trumpfcolor...
                        cardNumber = getHighestCard(trumpfColor, possibleCardStock);
                        if (cardNumber > -1) {
                            if (((getCardForce(currentSpiel, possibleCardStock.get(cardNumber), trumpfColor, false) < trumpfForce) ||
                                    (trumpfColorCount < 3) || (!haveCard(trumpfColor + "20") && haveCard(trumpfColor + "09")))) {
                                cardNumber = -1;
                            }
                        }
                    }
                }
            }
        }

        return cardNumber;
    }

    /**
     * We try to nachdoppeln...
     *
     * @return      -1 or player card to play
     */

    private static int nachdoppeln() {
        // Dim local Variables
        String lastWinCard;

        // Get the last won card...
        if ((currentSpiel.getOriginalTrumpfColor().equalsIgnoreCase("os")) ||
                (currentSpiel.getOriginalTrumpfColor().equalsIgnoreCase("us"))) {
            lastWinCard = currentSpiel.getLastWinCard(2);
        } else {
            lastWinCard = currentSpiel.getLastWinCard(1);
        }

        // Do we have a card and it is not trumpf...
        if (!lastWinCard.equalsIgnoreCase("") && !lastWinCard.substring(0, 1).equalsIgnoreCase(trumpfColor)) {
            if (!isBock(currentSpiel, lastWinCard, currentPlayer, true, false) && (currentSpiel.getLastVorhandPlayer() == currentPlayer)) {
                return getLowestCard(lastWinCard.substring(0, 1), possibleCardStock);
            }
        }

        return -1;
    }

    /**
     * We try to as sichern...
     *
     * @return      -1 or player card to play
     */

    private static int asSichern() {
        int winnerNo, cardForce;
        String winnerCard;

        // Do not makes sense for undeuefe and obeabe
        if (isUndeObe()) {
            return -1;
        }

        // Get the force of the winner card
        winnerNo = currentStich.getWinnerCardIndex();
        winnerCard = currentStich.getCards().get(winnerNo).getCard();
        cardForce = getCardForce(currentSpiel, winnerCard, trumpfColor, false);

        // Loop through the cards and check for the ace of the vorhand color...
        for (int cardNo = 0; cardNo < possibleCardStock.size(); cardNo++) {
            String card = possibleCardStock.get(cardNo);
            if (card.substring(0, 1).equalsIgnoreCase(vorhandColor) && card.substring(1, 3).equalsIgnoreCase("50")) {
                if (!card.substring(0, 1).equalsIgnoreCase(trumpfColor)) {
                    if (isPartnerBock() || (getCardForce(currentSpiel, card, trumpfColor, false) > cardForce)) {
                        if (playerPosition == 4 && hasOtherTeamTrumpf(currentSpiel, false)) {
                            return cardNo;
                        }
                        if (playerPosition < 4 && (hasOtherTeamTrumpf(currentSpiel, false) || currentSpiel.getStichCount() > 6)
                                && !hasFellowPlayersTrumpf(currentSpiel)) {
                            return cardNo;
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * getPictureCard - Return the position of a picture card of the given color
     *
     * @param  color        color to search the card
     * @return              card position for a picture card of the color
     * @exception           none
     */

    private static int getPictureCard(String color) {
        for (int i = 0; i < possibleCardStock.size(); i++) {
            String card = possibleCardStock.get(i);
            String cardValue = card.substring(1, 3);
            if (card.substring(0, 1).equalsIgnoreCase(color)) {
                if (cardValue.equalsIgnoreCase("20") || cardValue.equalsIgnoreCase("30") || cardValue.equalsIgnoreCase("40")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * getHighestCard - Return the Card Position with the highest card from given color
     *
     * @param  color        color to search the card
     * @param  cardArray    cards to search in
     * @return              card position for the highest card from the given color
     * @exception           none
     */

    private static int getHighestCard(String color, ArrayList<String> cardArray) {
        // Dim local Variables
        int highestValue = 0, cardValue, position = -1;
        String cardColor;

        // Loop through the cards and check for the highest card based on value...
        for (int i = 0; i < cardArray.size(); i++) {
            String card = cardArray.get(i);
            cardColor = card.substring(0, 1);
            if (cardColor.equalsIgnoreCase(color) || color.equalsIgnoreCase("")) {
                if (!card.substring(1, 3).equalsIgnoreCase("50") || (playAs || cardColor.equalsIgnoreCase(trumpfColor))) {
                    // Get the Card value and check if it is higher
                    cardValue = getCardForce(currentSpiel, card, trumpfColor, true);
                    if (cardValue > highestValue) {
                        highestValue = cardValue;
                        position = i;
                    }
                }
            }
        }

        return position;
    }

    /**
     * Return the Card Position from the given String
     *
     * @param  cardPos  cardPos (e.g.: a20) which is checked in the cardStock...
     * @return          return the cardPos in the cardStock / or -1
     * @exception       none
     * @see             getCardPos
     */

    private static int getCardPos(String cardPos) {
        // Check for cardPos in possibleCardStock
        for (int i = 0; i < possibleCardStock.size(); i++) {
            String card = possibleCardStock.get(i);
            if (card.substring(0, 3).equalsIgnoreCase(cardPos)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Check if the player has the given card...
     *
     * @param  cardPos      cardPos (e.g.: a20) which is checked in the cardStock...
     * @return              true or false if player have/has not the cardPos
     * @exception           none
     * @see                 haveCard
     */

    private static boolean haveCard(String cardPos) {
        // Check for cardPos in possibleCardStock
        for (int i = 0; i < possibleCardStock.size(); i++) {
            String card = possibleCardStock.get(i);
            if (card.substring(0, 3).equalsIgnoreCase(cardPos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * return the card our partner played in this stich...
     *
     * @return      partner card or an empty string
     */

    private static String getPartnerCard() {
        // Dim local Variables
        int cardNo;
        String partnerCard = "";

        // The partner card is the second last card of the stich
        if ((cardNo = currentStich.getCardCount()) >= 2) {
            partnerCard = currentStich.getCards().get(cardNo - 2).getCard();
        }

        return partnerCard;
    }

    /**
     * Check if our highest trumpf card is a bock
     *
     * @return      true or false
     */

    private static boolean haveHighestTrumpfCard() {
        if (trumpfCount == 0) {
            return true;
        }

        // Check if we have the height trumpf card asured
        int otherCard;
        if ((otherCard = getHighestCard(trumpfColor, possibleCardStock)) != -1) {
            return isBock(currentSpiel, possibleCardStock.get(otherCard), currentPlayer, false, false);
        }
        return false;
    }

    /**
     * getPlayerRole - Return the playerRole from the model objects
     * <p>
     *
     * @param   playerNo    player number
     * @return              return the player role
     * @exception           none
     */

    private static int getPlayerRole(int playerNo) {
        int trumpfPlayer, schiebePlayer, position, returnValue, partner;

        partner = getPartnerPlayer(playerNo);
        schiebePlayer = currentSpiel.getSchiebePlayer();
        trumpfPlayer = currentSpiel.getTrumpfPlayer();

        position = playerNo;
        returnValue = NICHTTRUMPFER;
        if (trumpfPlayer == position) {
            if ((schiebePlayer == -1) || (currentSpiel.getOriginalTrumpfColor().length() > 1) &&
                    currentSpiel .getOriginalTrumpfColor().substring(1, 2).equalsIgnoreCase("s")) {
                returnValue = TRUMPFER_VORHAND; // Player is trumpf & Vorhand
            } else {
                returnValue = TRUMPFER_RUECKHAND;  // Player is trumpf & back hand
            }
        } else {
            if (currentSpiel.getTrumpfPlayer() == partner) {
                if (schiebePlayer == -1) {
                    returnValue = TRUMPFER_VORHAND_PARTNER; // Player is Partner
                } else {
                    returnValue = TRUMPFER_RUECKHAND_PARTNER;
                }
            } else {
                returnValue = NICHTTRUMPFER;   // Player is not a trumpf
            }
        }

        return returnValue;
    }

    /**
     * getPlayerPos - Return the playerPos from the model objects
     *
     * @param   stich   current stich
     * @return          return the player position
     * @exception       none
     * @see             getPlayerPos
     */

    private static int getPlayerPos(Stich stich) {
        return stich.getCardCount() + 1;
    }

    /**
     * setTrumpfColor - Choose the trumpf for the KI player
     *
     * @param   cardStock KI player cardstock
     * @param   playerNo KI playerNo
     * @param   spiel current game
     * @param   factors factors per trumpf type (0 when not available)
     * @param   coiffeurTrumpfColors trumpf types in the order of the factors
     * @return  trumpfColor, "X" for schieben
     * @exception none
     */
    public static String setTrumpfColor(ArrayList<String> cardStock, int playerNo, Spiel spiel, int[] factors, String[] coiffeurTrumpfColors) {
        // Dim local Arrays
        HashMap<String, Integer> colorValue = new HashMap<>();
        HashMap<String, Integer> colorCount = new HashMap<>();
        // Dim local Strings
        String bestTrumpfColor = "";
        // Dim local Variables
        String[] colorArray = {"a", "b", "c", "d"};
        int cardNo, zeroCount = 0, i, arrayColorCount;

        // 0. In spezialcase of coiffeur we might not have colors !!
        for (i = 0; i < factors.length; i++) {
            if (factors[i] == 0)
                zeroCount++;
        }

        // No colors at all => no trumpfColor...
        if (zeroCount == 8) {
            return "X";
        }

        // 1. Get trumpfCount
        arrayColorCount = 0;
        for (cardNo = 0; cardNo < colorArray.length; cardNo++) {
            int trumpfValue = 0, trumpfCount = 0;
            boolean trumpfCheck = false;
            String color = colorArray[cardNo];
            for (i = 0; i < cardStock.size(); i++) {
                String card = cardStock.get(i);
                int cardNoValue = Integer.valueOf(card.substring(1, 3));
                if (card.substring(0, 1).equalsIgnoreCase(color)) {
                    if (cardNoValue == 9) {
                        trumpfValue += 27 + 1;
                    } else if (cardNoValue == 20) {
                        trumpfValue += 57 + 1;
                    } else if (cardNoValue == 50) {
                        trumpfValue += 22 + 1;
                    } else {
                        // all other cards of the color
                        trumpfValue += 15 + 1;
                    }
                    trumpfCount++;
                    trumpfCheck = true;
                } else {
                    if (cardNoValue == 50) {         // an ace in any other color
                        trumpfValue += 6;
                    }
                }
            }

            // No Trumpf at all
            if (!trumpfCheck) {
                trumpfValue = 0;
            }

            // Store the value into the Hashtable array...
            colorValue.put(color, trumpfValue);
            colorCount.put(color, trumpfCount);

            // Get the aray color count...
            if (trumpfValue > 0) {
                arrayColorCount++;
            }
        }

        // 2. Get undeufe & obeabe trumpfCount
        // Get undeufe count
        String u6color = "", u7color = "";
        int uTrumpfCount = 0;
        for (i = 0; i < cardStock.size(); i++) {
            String card = cardStock.get(i);
            String color = card.substring(0, 1);
            int cardNoValue = Integer.valueOf(card.substring(1, 3));
            if (cardNoValue == 6) {
                u6color = color;
                uTrumpfCount += 20;
            } else if (cardNoValue == 7) {
                if (!color.equalsIgnoreCase(u6color)) {
                    uTrumpfCount += 10;
                } else {
                    u7color = color;
                    uTrumpfCount += 20;
                }
            } else if (cardNoValue == 8) {
                if (!color.equalsIgnoreCase(u7color)) {
                    uTrumpfCount += 5;
                } else {
                    // 6, 7 and 8 in one color
                    uTrumpfCount += 20;
                }
            }
        }

        // Set the undeufe trump ...
        if (spiel.getGameTyp() == Partie.GAME_TYP_COIFFEUR) {
            colorValue.put("u", uTrumpfCount);
        } else {
            if ((factors[4] > 0) && (uTrumpfCount > 79)) {
                colorValue.put("u", uTrumpfCount);
            }
        }

        // Get obeabe count
        String o50color = "", o40color = "";
        int oTrumpfCount = 0;
        for (i = cardStock.size() - 1; i > -1; i--) {
            String card = cardStock.get(i);
            String color = card.substring(0, 1);
            int cardNoValue = Integer.valueOf(card.substring(1, 3));
            if (cardNoValue == 50) {
                o50color = color;
                oTrumpfCount += 20;
            } else if (cardNoValue == 40) {
                if (!color.equalsIgnoreCase(o50color)) {
                    oTrumpfCount += 10;
                } else {
                    o40color = color;
                    oTrumpfCount += 20;
                }
            } else if (cardNoValue == 30) {
                if (!color.equalsIgnoreCase(o40color)) {
                    oTrumpfCount += 5;
                } else {
                    // ace, king and queen in one color
                    oTrumpfCount += 20;
                }
            }
        }

        // Set the obeabe trump ...
        if (spiel.getGameTyp() == Partie.GAME_TYP_COIFFEUR) {
            colorValue.put("o", oTrumpfCount);
        } else {
            if ((factors[5] > 0) && (oTrumpfCount > 79)) {
                colorValue.put("o", oTrumpfCount);
            }
        }

        // 3. Select the highest trumpf count from Hashtable...
        int trumpfCount = oTrumpfCount, curTrumpfCount = 0;
        for (i = 0; i < colorValue.size(); i++) {
            String key = (String) colorValue.keySet().toArray()[i];
            int value = colorValue.get(key);
            if (value > curTrumpfCount) {
                // We also need to check if the player (for coiffeur) got a card of this color !!
                if (factors[getCoiffeurTrumpfIndex(key, coiffeurTrumpfColors)] > 0) {
                    curTrumpfCount = value;
                    bestTrumpfColor = key;
                }
            }
        }

        // 4. Coiffeur we have to rate the trump
        if (spiel.getGameTyp() == Partie.GAME_TYP_COIFFEUR) {
            if (curTrumpfCount <= 130) {
                if (spiel.getCoiffeurHasGeschoben(playerNo)) {
                    if (curTrumpfCount > 78) {
                        bestTrumpfColor.equalsIgnoreCase("");
                    }
                    // Choose the available color with the best value weighted by its factor
                    int maxCount = 0;
                    String curColor = "";
                    for (i = 0; i < colorValue.size(); i++) {
                        String key = (String) colorValue.keySet().toArray()[i];
                        int colorFactor = factors[getCoiffeurTrumpfIndex(key, coiffeurTrumpfColors)];
                        int bestValue = colorValue.get(key) * (126 - colorFactor * 14);
                        if ((colorFactor > 0) && (bestValue >= maxCount)) {
                            curColor = key;
                            maxCount = bestValue;
                        }
                    }
                    if (!curColor.equalsIgnoreCase("")) {
                        return curColor;
                    }
                    // No color at all, return the the color with the best trump..
                    for (i = 0; i < colorValue.size(); i++) {
                        String key = (String) colorValue.keySet().toArray()[i];
                        int value = colorValue.get(key);
                        if (value > maxCount) {
                            curColor = key;
                            maxCount = value;
                        }
                    }
                    if (factors[7] > 0) {
                        return "8" + curColor;
                    }
                    if (factors[6] > 0) {
                        return "7" + curColor;
                    }
                    return "X";
                }
                if (curTrumpfCount > 115) {
                    return bestTrumpfColor;
                }
                spiel.setCoiffeurHasGeschoben(playerNo);
                return "X";
            }
            if (factors[7] > 0) {
                return "8" + bestTrumpfColor;
            }
            if (factors[6] > 0) {
                return "7" + bestTrumpfColor;
            }
        } else {

            // Combine obeabe and undeufe when both are strong...
            if ((factors[6] > 0) && (oTrumpfCount > 39) && (uTrumpfCount > 39)) {
                int combinedCount = trumpfCount + uTrumpfCount;
                if (uTrumpfCount > trumpfCount) {
                    if (combinedCount > curTrumpfCount) {
                        bestTrumpfColor = "us";
                        curTrumpfCount = combinedCount;
                    }
                    colorValue.put("us", combinedCount);
                } else {
                    if (combinedCount > curTrumpfCount) {
                        bestTrumpfColor = "os";
                        curTrumpfCount = combinedCount;
                    }
                    colorValue.put("os", combinedCount);
                }
            }

            if (spiel.getWeisSetting() == 0) {
                // Search for a 4 card weis
                Weis weis = spiel.search4CardWeis(playerNo);
                if (weis != null && weis.getBestCard() != null) {
                    if ((weis.getBestCard().substring(1, 3).equalsIgnoreCase("06") ||
                            weis.getBestCard().substring(1, 3).equalsIgnoreCase("07")) && factors[4] > 0) {
                        return "u";
                    }
                    if ((weis.getBestCard().substring(1, 3).equalsIgnoreCase("50") ||
                            weis.getBestCard().substring(1, 3).equalsIgnoreCase("40")) && (factors[5] > 0)) {
                        return "o";
                    }
                }
            }

            // Get the maxfactor & minfactor (!= 0)
            int maxfactor = 0, minfactor = 99;
            for (int factor : factors) {
                if ((factor > maxfactor) && (factor > 0)) {
                    maxfactor = factor;
                }
                if ((factor < minfactor) && (factor > 0)) {
                    minfactor = factor;
                }
            }

            boolean specialOption = maxfactor > minfactor;

            // 5. Check if we should "schieben"
            if ((spiel.getSchiebePlayer() == -1) && ((arrayColorCount >= 4) || !spiel.getPartie().m3Colors)) {
                if (curTrumpfCount > 112) {
                    if (specialOption) {
                        // Prefer the trumpf with the higher factor
                        Iterator<String> iterator = colorValue.keySet().iterator();
                        String bestColor = bestTrumpfColor;
                        int maxTrumfFactor = 0;
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            float multiplierFactor = getTrumpfFactor(key, coiffeurTrumpfColors, factors) / 10.0F;
                            int bestColorValue = (int) (colorValue.get(key) * (multiplierFactor + 1.0F));
                            if (bestColorValue > maxTrumfFactor) {
                                bestColor = key;
                                maxTrumfFactor = bestColorValue;
                            }
                        }
                        return bestColor;
                    }
                } else if ((curTrumpfCount <= 99 || specialOption && getTrumpfFactor(bestTrumpfColor, coiffeurTrumpfColors, factors) <= 1
                        || (colorCount.get(bestTrumpfColor) == null || colorCount.get(bestTrumpfColor) <= 3))
                        && (curTrumpfCount <= 78 || arrayColorCount >= 4 || !hasBauer(cardStock, bestTrumpfColor))) {
                    // nothing special at the game we might better schieben...
                    spiel.setSchiebePlayer(playerNo);
                    return "X";                            // Please schieben...
                }
            } else if (specialOption) {
                // Prefer the trumpf with the lower factor
                Iterator<String> iterator = colorValue.keySet().iterator();
                String bestColor = bestTrumpfColor;
                int maxTrumfFactor = 0;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    float multiplierFactor = getTrumpfFactor(key, coiffeurTrumpfColors, factors) / 10.0F;
                    int bestColorValue = (int) (colorValue.get(key) / (multiplierFactor + 1.0F));
                    if (bestColorValue > maxTrumfFactor) {
                        bestColor = key;
                        maxTrumfFactor = bestColorValue;
                    }
                }
                return bestColor;
            }
        }

        return bestTrumpfColor;
    }

    private static int getCoiffeurTrumpfIndex(String color, String[] colorArray) {
        int returnValue = 1;
        for (int i = 0; i < colorArray.length; i++) {
            if (colorArray[i].equalsIgnoreCase(color)) {
                returnValue = i;
            }
        }

        return returnValue;
    }

    private static boolean hasBauer(ArrayList<String> cardStock, String bestTrumpfColor) {
        // Do undeufe or obeabe so we allways have a Bauer (or ziehen...)
        if (bestTrumpfColor.substring(0, 1).equalsIgnoreCase("u") || bestTrumpfColor.substring(0, 1).equalsIgnoreCase("o")) {
            return true;
        }
        for (int i = 0; i < cardStock.size(); i++) {
            if (cardStock.get(i).substring(0, 1).equalsIgnoreCase(bestTrumpfColor)
                    && cardStock.get(i).substring(1, 3).equalsIgnoreCase("20")) {
                return true;
            }
        }

        return false;
    }

    private static int getTrumpfFactor(String color, String[] colorArray, int[] factors) {
        int returnValue = 1;
        for (int i = 0; i < colorArray.length; i++) {
            if (colorArray[i].equalsIgnoreCase(color)) {
                returnValue = factors[i];
            }
        }
        return returnValue;
    }

    /**
     * Check if no player holds a higher card of the same color...
     *
     * @param   spiel           current game object
     * @param   selectedCard    current selected card for the move
     * @return                  true when the card is the highest of its color
     * @exception   none
     */
    public static synchronized boolean isHighestColorCard(Spiel spiel, String selectedCard) {
        // Dim local Variables
        boolean isHighestColorCard = true;
        int selectedCardForce = getCardForce(spiel, selectedCard, spiel.getTrumpfColor(), false);
        String selectedCardColor = selectedCard.substring(0,1);

        // Cycle through players and get their possible cards...
        for (Player player : spiel.getPlayers()) {
            ArrayList<String> playerCards = new ArrayList<>(player.getCardStock());
                Collections.sort(playerCards);
                for (int j = 0; j < playerCards.size(); j++) {
                    String playerCard = playerCards.get(j);
                    int cardForce = getCardForce(spiel, playerCard,
                            spiel.getTrumpfColor().substring(0, 1), false);
                    // Check for selected Color and try to get the best player card
                    if ((cardForce > selectedCardForce) && playerCard.substring(0, 1).equalsIgnoreCase(selectedCardColor)) {
                        isHighestColorCard = false;
                    }
                }
        }

        return isHighestColorCard;
    }

    /**
     * Check if we got an bock in this color...
     *
     * @param  spiel           current game object
     * @param  selectedCard    current selected card for the move
     * @param  playerNumber    playerNo to play the bock
     * @param  onlyTrumpf      true when a color nobody behind us has counts as bock
     * @param  calculateCards  calculate the external cards...
     * @return                 true when the card is a bock
     * @exception              none 
     */
    private static boolean isBock(Spiel spiel, String selectedCard, int playerNumber, boolean onlyTrumpf, boolean calculateCards) {
        // Dim local Variables
        boolean isBock = true;
        int cardForce = getCardForce(spiel, selectedCard, spiel.getTrumpfColor().substring(0, 1),
                calculateCards);
        String cardColor = selectedCard.substring(0, 1);

        // Nobody behind us has the color... make here a shortcut...
        if (!hasFellowPlayersColor(spiel, selectedCard.substring(0, 1)) && onlyTrumpf) {
            return true;
        }

        // check other team if they have the color...
        if (!hasOtherTeamColor(spiel, selectedCard.substring(0, 1))) {
            return true;
        }

        // Cycle through players and get their cards...
        int position = 0;
        for (Player player : spiel.getPlayers()) {
            // Skip for the played card players (-> isBock)
            if (playerNumber == position) {
                position++;
                continue;
            }
            // get individual players...
            ArrayList<String> playerCards = new ArrayList<>(player.getCardStock());
            // Sort the cards from low to high
            Collections.sort(playerCards);
            // Hier we loop for all others player cards if we have a higher card that......
            for (String playerCard : playerCards) {
                // we do not want to play a trumpf card for an Bock in another color...
                if (playerCard.substring(0, 1).equalsIgnoreCase(spiel.getTrumpfColor()) &&
                        !selectedCard.substring(0, 1).equalsIgnoreCase(spiel.getTrumpfColor())) {
                    continue;
                }
                int playerCardForce = getCardForce(spiel, playerCard,
                        spiel.getTrumpfColor().substring(0, 1), calculateCards);
                // Check for selected Color and try to get the best player card
                if (playerCardForce > cardForce) {
                    // Check if the Player has our selected Color
                    if (playerCard.substring(0, 1).equalsIgnoreCase(cardColor)) {
                        isBock = false;
                    }
                }
            }

            position++;
        }

        return isBock;
    }

    /**
     * is our partner allready a bock ??
     *
     * @return  true or false..
     */
    private static boolean isPartnerBock() {
        String partnerCard;

        if ((currentStich.getCardCount() > 1) && (currentStich.getWinner() == getPartnerPlayer(currentPlayer))) {
            int cardNo = currentStich.getCardCount() - 2;
            partnerCard = currentStich.getCards().get(cardNo).getCard();
            String partnerCardColor = partnerCard.substring(0,1);
            if (isBock(currentSpiel, partnerCard, currentPlayer, true, false) ||
                    (getPlayerPos(currentStich) == 4) ||
                    (partnerCardColor.equalsIgnoreCase(trumpfColor) && !partnerCardColor.equalsIgnoreCase(vorhandColor))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check for a Trumpfbuur
     *
     * @param   card   card to check
     * @return         true when it is the Trumpfbuur, false when not..
     */
    private static boolean isTrumpfBuur(String card) {
        return card.substring(0, 1).equalsIgnoreCase(trumpfColor) && card.substring(1, 3).equalsIgnoreCase("20");
    }

    /**
     * Function that calculates and return the best cards force...
     *
     * @param  spiel       current game object
     * @param  card        card to calculate the value
     * @param  trumpfColor trumpf color
     * @param  plusZiehen  use the reverted value for "os" and "us"
     * @return             value of the card (takes into account the trumpfColor...)
     */
    public static int getCardForce(Spiel spiel, String card, String trumpfColor, boolean plusZiehen) {
        // Dim local Variables
        int cardForce = Integer.valueOf(card.substring(1, 3));
        // get color
        String cardColor = card.substring(0, 1);
        if (trumpfColor.equalsIgnoreCase(cardColor)) {
            // Apply high trumpf value rules (9=99, 20=100, rest value + 45)
            cardForce = getTrumpfForce(cardForce);
        } else if (trumpfColor.substring(0, 1).equalsIgnoreCase("u")) {
            cardForce = 51 - cardForce;
        }

        // For "os" and "us" take the higher of the value and its reverted value (not in the last stiches)
        if (spiel.getOriginalTrumpfColor().length() > 1 &&
                spiel.getOriginalTrumpfColor().substring(1, 2).equalsIgnoreCase("s") && plusZiehen && currentSpiel.getStichCount() < 8) {
            cardForce = Integer.valueOf(card.substring(1, 3));
            // get the reverted value
            int revertedCardForce = 56 - cardForce;
            if (revertedCardForce > cardForce) {
                cardForce = revertedCardForce;
            }
        }

        return cardForce;
    }

    /**
     * determines the number of player cards for a given card color
     *
     * @param   color current color
     * @return  int card count for a given card color
     */
    private static int countCardsPerColor(String color) {
        int returnValue = 0;

        for (int i = 0; i < fullCardStock.size(); i++) {
            if (fullCardStock.get(i).substring(0, 1).equalsIgnoreCase(color)) {
                returnValue++;
            }
        }
        return returnValue;
    }

    /**
     * Returns the Card Number of the lowest player card:
     * <p>
     * 1.) Lowest player card, never the trumpfbuur
     * 2.) Bocks are rated higher, so we keep them
     * 3.) Returns [-1] when no card is possible for this color
     *
     * @param  color         color to return
     * @param  cardNumbers   cards to choose from
     * @return               card no within the cardNumbers (-1 when none)
     * @exception
     */
    private static int getLowestCard(String color, ArrayList<String> cardNumbers) {
        // Dim local Variables
        int calculatedCardForce, lowestCardForce;
        String retCard = "";
        ArrayList<String>  cardNumbersBuffer;

        // there is only one possible Card
        if (cardNumbers.size() == 1) {
            return 0;
        }

        // start above all card forces
        lowestCardForce = 999;
        cardNumbersBuffer = new ArrayList<>(cardNumbers);
        // If underef sort from highest to lowest...
        if (trumpfColor.equalsIgnoreCase("u")) {
            Collections.sort(cardNumbersBuffer, Collections.reverseOrder());
        }

        // Cycle through player cards and return the lowest card...
        for (String possibleCard : cardNumbersBuffer) {
            if (possibleCard.substring(0, 1).equalsIgnoreCase(color) || color.equalsIgnoreCase("")) {
                // Force no trumpfbuur...
                if (!isTrumpfBuur(possibleCard)) {
                    calculatedCardForce = getCardForce(currentSpiel, possibleCard, trumpfColor, true);
                    // rate a bock higher (except in stich 8 of "os" or "us")...
                    if (!(currentSpiel.getOriginalTrumpfColor().length() > 1 &&
                            currentSpiel.getOriginalTrumpfColor().substring(1, 2).equalsIgnoreCase("s") &&
                            currentSpiel.getStichCount() == 8)) {
                        if (isBock(currentSpiel, possibleCard, currentPlayer, false, true)) {
                            calculatedCardForce += 11;
                        }
                    }
                    // we have now a lower card...
                    if (calculatedCardForce < lowestCardForce) {
                        lowestCardForce = calculatedCardForce;
                        retCard = possibleCard;
                    }
                }
            }
        }

        // Now we have to check if we have to keep the 10
        if (!retCard.equalsIgnoreCase("")) {
            if (retCard.substring(1, 3).equalsIgnoreCase("10") && !trumpfColor.equalsIgnoreCase("u")) {
                // Check for the 20
                if (haveCard(retCard.substring(0, 1) + "20") && !isTrumpfBuur(retCard.substring(0, 1) + "20")) {
                    // Return 20
                    retCard = retCard.substring(0, 1) + "20";
                } else {
                    if (haveCard(retCard.substring(0, 1) + "30") && (currentSpiel.isCardGone(retCard.substring(0, 1) + "20")
                            || currentSpiel.isWeisCard(retCard.substring(0, 1) + "20", partnerPlayer))) {
                        // Return 30
                        retCard = retCard.substring(0, 1) + "30";
                    } else {
                        if (haveCard(retCard.substring(0, 1) + "40") && (currentSpiel.isCardGone(retCard.substring(0, 1) + "20") ||
                                currentSpiel.isWeisCard(retCard.substring(0, 1) + "20", partnerPlayer)) &&
                                (currentSpiel.isCardGone(retCard.substring(0, 1) + "30") || currentSpiel.isWeisCard(retCard.substring(0, 1) + "30", partnerPlayer))) {
                            // Return 40
                            retCard = retCard.substring(0, 1) + "40";
                        }
                    }
                }
            }
            // in undeufe keep the 10 and give a lower card of the color
            if (retCard.substring(1, 3).equalsIgnoreCase("10") && trumpfColor.equalsIgnoreCase("u")) {
                // Check for the 09
                if (haveCard(retCard.substring(0, 1) + "09")) {
                    // Return 09
                    retCard = retCard.substring(0, 1) + "09";
                } else {
                    if (haveCard(retCard.substring(0, 1) + "08") && !haveCard(retCard.substring(0, 1) + "07") &&
                            (currentSpiel.isCardGone(retCard.substring(0, 1) + "09") || currentSpiel.isWeisCard(retCard.substring(0, 1) + "09", partnerPlayer))) {
                        // Return 08 only when we do not have the 07
                        retCard = retCard.substring(0, 1) + "08";
                    } else {
                        if (haveCard(retCard.substring(0, 1) + "07") &&
                                (currentSpiel.isCardGone(retCard.substring(0, 1) + "08") ||
                                        currentSpiel.isWeisCard(retCard.substring(0, 1) + "08", partnerPlayer) ||
                                        haveCard(retCard.substring(0, 1) + "08")) &&
                                (currentSpiel.isCardGone(retCard.substring(0, 1) + "09") || currentSpiel.isWeisCard(retCard.substring(0, 1) + "09", partnerPlayer))) {
                            // Return 07
                            retCard = retCard.substring(0, 1) + "07";
                        }
                    }
                }
            }
            // make an exception in underef... if we have had still the 07 return the 07
            if (retCard.substring(1, 3).equalsIgnoreCase("08") && trumpfColor.equalsIgnoreCase("u")) {
                // Check for the 07
                if (haveCard(retCard.substring(0, 1) + "07")) {
                    // Return 07
                    retCard = retCard.substring(0, 1) + "07";
                }
            }
            // make an exception in obeabe... if we have had still the 09 return it rather than the 08
            if (retCard.substring(1, 3).equalsIgnoreCase("08") && trumpfColor.equalsIgnoreCase("o")) {
                // Check for the 09
                if (haveCard(retCard.substring(0, 1) + "09")) {
                    // Return 09
                    retCard = retCard.substring(0, 1) + "09";
                }
            }

            // Get the final card number and return
            return getCardNumber(retCard, cardNumbers);
        }

        return -1;
    }

    /**
     * returns true when the player had a "uuf" or "oob"
     *
     * @return  ok when the player has either a "uuf" or "oob"
     */
    private static boolean isUndeObe() {
        return (trumpfColor.equalsIgnoreCase("u") || trumpfColor.equalsIgnoreCase("o"));
    }

    /**
     * Get Bock card count without trumpf...
     *
     * @param   vorhandColor color to count, "" for all colors
     * @return  count of the bock cards
     */
    private static int getBockCardCount(String vorhandColor) {
        // Dim local Variables
        int cardCount = 0;
        String cardColor;

        // Loop through the full card stock for all available cards...
        for (int i = 0; i < fullCardStock.size(); i++) {
            // get card color...
            String card = fullCardStock.get(i);
            // check fort the card if it is a Bock
            if (isBock(currentSpiel, card, currentPlayer, false, true)) {
                cardColor = card.substring(0, 1);
                // check for Trump Color
                if (!cardColor.equalsIgnoreCase(trumpfColor)) {
                    // check for vorhand color if we want a specific color...
                    if (cardColor.equalsIgnoreCase(vorhandColor) || vorhandColor.equalsIgnoreCase("")) {
                        cardCount++;
                    }
                }
            }
        }

        return cardCount;
    }

    /**
     * check if we got a vorhand color card...
     *
     * @param   cardPos cards available in the players cardstock
     * @param   stich current stich
     * @return  true or false
     */
    private static boolean hasVorhandCard(ArrayList<String> cardPos, Stich stich) {
        // Dim local Variables
        boolean hasCard = false;

        for (int i = 0; i < cardPos.size(); i++) {
            String card = cardPos.get(i);
            String vorhandColor = card.substring(0, 1);
            String cardValue = card.substring(1, 3);
            // Get Vorhandcolor without the trumpfbuur
            if (vorhandColor.equalsIgnoreCase(stich.getVorhandColor()) && !( vorhandColor.equalsIgnoreCase(stich.getTrumpfColor()) &&
                    cardValue.equalsIgnoreCase("20") ) ) {
                hasCard = true;
                break;
            }
        }

        return hasCard;
    }

    /**
     * check if we got only trumpf...
     *
     * @param  cardPos cards available in the players cardstock
     * @return         true or false
     */
    private static boolean hasOnlyTrumpf(ArrayList<String> cardPos, String trumpfcolor) {
        for (int i = 0; i < cardPos.size(); i++) {
            if (!cardPos.get(i).substring(0, 1).equalsIgnoreCase(trumpfcolor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * check if we got only bock (non trumpf...)
     *
     * @return  true or false
     */
    private static boolean hasOnlyBock() {
        for (int i = 0; i < fullCardStock.size(); i++) {
            if (!isBock(currentSpiel, fullCardStock.get(i), currentPlayer, false, true)
                    && !fullCardStock.get(i).substring(0, 1).equalsIgnoreCase(trumpfColor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * check if we hold all remaining cards of the color...
     *
     * @param  color of the cards we like to check
     * @return       true or false
     */
    private static boolean hasOnlyColor(String color) {
        // Dim local Variables
        int cardCount;

        // Get the counted cards of the color and add the stich cards...
        cardCount = currentSpiel.getColorCounter(color);
        for (int i = 0; i < currentStich.getCards().size(); i++) {
            if (currentStich.getCards().get(i).getCard().substring(0, 1).equalsIgnoreCase(color)) {
                cardCount++;
            }
        }

        // All 9 cards of the color are allready gone...
        if (cardCount >= 9) {
            return false;
        }
        for (int i = 0; i < possibleCardStock.size(); i++) {
            if (possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(color)) {
                cardCount++;
            }
        }

        return cardCount >= 9;
    }

    /**
     * Check if the card from the movement is possible....
     *
     * @param  spiel        current game object
     * @param  selectedCard card selected by the player
     * @param  cardStock    cards available in the players cardstock
     * @param  currentStich current stich
     * @return              true if selected card is possible to play...
     */
    public static boolean isPossible(Spiel spiel, String selectedCard, ArrayList<String> cardStock,
                                     Stich currentStich) {
        // Check if cards is valid
        if (selectedCard.equalsIgnoreCase("") || ((currentStich.getCardCount() > 0) &&
                !selectedCard.substring(0, 1).equalsIgnoreCase(currentStich.getVorhandColor()) &&
                    !selectedCard.substring(0, 1).equalsIgnoreCase(currentStich.getTrumpfColor()) &&
                    hasVorhandCard(cardStock, currentStich))) {
            return false;
        }

        // Check if it is a "Untertrumpf !!"
        return !isUntertrumpf(spiel, cardStock, selectedCard, currentStich);
    }

    /**
     * Check if we can play a match...
     *
     * @return true or false whether the team can match the other by nothing lost
     */
    private static boolean isMatchPossible(Spiel spiel) {
        // Dim local Variables
        int position = currentPlayer;
        int matchTrumpfCount = (9 - currentSpiel.getStichCount()) -
                (trumpfColorCount + getPartnerWeisTrumpfCount()) -
                (getBockCardCount("") + getPartnerWeisBockCount());

        // No Match at first stich
        if (currentSpiel.getStichCount() == 1) {
            return false;
        }

        // With two stich and a trumpf on your hand we can spring...
        if (currentSpiel.getStichCount() == 2 && trumpfCount == 1) {
            return true;
        }

        // No Match if the other team has a stich at this point
        boolean returnValue = !((position == 0) || (position == 2)
                ? spiel.hasTeamStiche(2)
                : spiel.hasTeamStiche(1));

        if (returnValue) {
            if ((playerRole == TRUMPFER_VORHAND) || (playerRole == TRUMPFER_RUECKHAND)) {
                if (!currentSpiel.isCardGone(trumpfColor + "20") &&
                    !currentSpiel.isCardGone(trumpfColor + "09") &&
                    !currentSpiel.isWeisCard(trumpfColor + "20", partnerPlayer) &&
                    !currentSpiel.isWeisCard(trumpfColor + "09", partnerPlayer) &&
                    !haveCard(trumpfColor + "20") && !haveCard(trumpfColor + "09")) {
                    returnValue = false;
                }
                if (matchTrumpfCount > 4 && !currentSpiel.isZiehen()) {
                    returnValue = false;
                }
            } else {
                if ((playerRole == TRUMPFER_VORHAND_PARTNER) || (playerRole == TRUMPFER_RUECKHAND_PARTNER)) {
                    if (matchTrumpfCount > 4) {
                        returnValue = false;
                    }
                } else {
                    if (playerRole == NICHTTRUMPFER) {
                        if (currentSpiel.getStichCount() < 5) {
                            returnValue = false;
                        }
                    }
                }
            }

            // No Match if we and our partner do not have trumpf...
            if (trumpfColorCount == 0 && !hasPlayerTrumpf(partnerPlayer) && trumpfCount < 9) {
                returnValue = false;
            }
        }

        return returnValue;
    }

    /**
     * Has the other team still trumpf?...
     *
     * @param   spiel       current game object
     * @param   bothPlayers true when both players of the other team must have trumpf
     * @return  true or false
     */
    private static boolean hasOtherTeamTrumpf(Spiel spiel, boolean bothPlayers) {
        // No trumpf in undeufe or obeabe
        if (isUndeObe()) {
            return false;
        }

        // All remaining trumpf cards are on our hand
        if (gameTrumpfCount - trumpfColorCount == 0) {
            return false;
        }

        if ((currentPlayer != 1) && (currentPlayer != 3)) {
            return (hasPlayerTrumpf(1) || hasPlayerTrumpf(3)) && ((hasPlayerTrumpf(1) && hasPlayerTrumpf(3)) || !bothPlayers);
        }
        return (hasPlayerTrumpf(0) || hasPlayerTrumpf(2)) && ((hasPlayerTrumpf(0) && hasPlayerTrumpf(2)) || !bothPlayers);
    }

    /**
     * Has the other team allready anziehen with this color?...
     *
     * @param   spiel   current game object
     * @param   color   color to check
     * @return  true or false
     */
    private static boolean isOtherTeamAnziehColor(Spiel spiel, String color) {
        if ((currentPlayer != 1) && (currentPlayer != 3)) {
            return spiel.getPlayerHasAngezogen().get(1).contains(color)
                    || spiel.getPlayerHasAngezogen().get(3).contains(color);
        }
        return spiel.getPlayerHasAngezogen().get(0).contains(color)
                || spiel.getPlayerHasAngezogen().get(2).contains(color);
    }

    /**
     * Has the given player still trumpf?...
     *
     * @param   playerNo    player number
     * @return  true or false
     */
    private static boolean hasPlayerTrumpf(int playerNo) {
        // All remaining trumpf cards are on our hand
        if (gameTrumpfCount - trumpfColorCount == 0) {
            return false;
        }

        // Trumpf cards shown in the weis of the other players
        int weisTrumpfCount = 0;
        for (int i = 0; i < 4; i++) {
            if (currentPlayer != i) {
                weisTrumpfCount += currentSpiel.getWeisTrumpfCount(i, true);
            }
        }
        boolean trumpfLeft = (gameTrumpfCount - trumpfColorCount - weisTrumpfCount != 0)
                || (currentSpiel.getWeisTrumpfCount(playerNo, false) != 0);

        if (currentSpiel.getPlayerHasTrumpf().get(playerNo) || currentSpiel.getWeisTrumpfCount(playerNo, false) > 0) {
            return trumpfLeft;
        }
        return false;
    }

    /**
     * Check if we have an undertrumpf
     *
     * @param  spiel        current game object
     * @param  cardStock    card stock from player object
     * @param  playedCard   played card by player
     * @param  currentStich current stich
     * @return              true if the card would undertrumpf and is not allowed...
     */
    public static boolean isUntertrumpf(Spiel spiel, ArrayList<String> cardStock, String playedCard,
                                        Stich currentStich) {
        // Dim local Variables
        int trumpfCardNo;

        String trumpfColor = currentStich.getTrumpfColor();
        boolean isUntertrumpfCard = false;
        // Get trumpf-color, card-color and selected card number...
        String trumpfCol = trumpfColor.substring(0, 1);
        String cardCol = playedCard.substring(0, 1);
        int selectedCardNo = getCardForce(spiel, playedCard, trumpfCol, false);
        // Get stich vorhand color
        String vorhandColor = currentStich.getVorhandColor();

        // If trumpfed ...
        if (cardCol.equalsIgnoreCase(trumpfCol) && !vorhandColor.equalsIgnoreCase(trumpfCol)) {
            // Earliest after the second card and only when we have other cards...
            if ((currentStich.getCardCount() >= 2) && !hasOnlyTrumpf(cardStock, trumpfCol)) {
                // For game type 6 only when we have a vorhand card...
                if ((currentStich.getSpiel().getPartie().mGameTyp != Partie.GAME_TYP_DIFFERENZLER_VERDECKT) ||
                        hasVorhandCard(cardStock, currentStich)) {
                    // Cycle through stich cards and check if we have a higher trumpf in the stich...
                    ArrayList<Card> cards = currentStich.getCards();
                    for (int i = 1; i < cards.size(); i++) {
                        if (cards.get(i).getCard().substring(0, 1).equalsIgnoreCase(trumpfCol)) {
                            trumpfCardNo = getCardForce(spiel, cards.get(i).getCard(), trumpfCol, false);
                            if (trumpfCardNo > selectedCardNo) {
                                isUntertrumpfCard = true;
                            }
                        }
                    }
                }
            }
        }

        return isUntertrumpfCard;
    }

    /**
     * Returns a List of all cards which are possible to play...
     *
     * @param  spiel        current game object
     * @param  cardStock    card stock from player object
     * @param  currentStich current stich
     * @return              list of the possible cards
     */
    public static ArrayList<String> getPossibleCards(Spiel spiel, ArrayList<String> cardStock,
                                                     Stich currentStich) {
        // Dim local Variables
        ArrayList<String> possibleCards = new ArrayList<>();

        // Loop through the cards and display valid cards to play
        for (String card: cardStock) {
            // check for the selected card if possible to play...
            if (isPossible(spiel, card, cardStock, currentStich)) {
                possibleCards.add(card);
            }
        }

        return possibleCards;
    }

    /**
     * check in which colors the other team has bocks from their weis...
     *
     * @return     arrayList with bock colors from other team
     */
    private static ArrayList<String> getGegnerBockColors() {
        // Dim local Variables
        int playerNo;
        String cardColor;

        // The strategy is only cool after first stich.. as allways we must "expect" first
        ArrayList<String> bockColorArray = new ArrayList<>();
        if (currentSpiel.getStichCount() == 1) {
            return bockColorArray;
        }

        // Cycle through player weis's and get the cards
        playerNo = getPartnerPlayer(currentPlayer);
        ArrayList<Weis> weisArray = currentSpiel.getKIWeise();
        for (int i = 0; i < weisArray.size(); i++) {
            // Cycle through all other weis's...
            if ((weisArray.get(i).getPlayerNo() != currentPlayer) && (weisArray.get(i).getPlayerNo() != playerNo)) {
                // check the cards in the weis
                ArrayList<Card> cards = weisArray.get(i).getWeisCards();
                for (int j = 0; j < cards.size(); j++) {
                    if (isBock(currentSpiel, cards.get(j).getCard(), playerNo, false, true)) {
                        cardColor = cards.get(j).getCard().substring(0, 1);
                        // exclude trumpf
                        if (!cardColor.equalsIgnoreCase(trumpfColor)) {
                            // exclude cards on stich
                            if (!currentSpiel.isCardGone(cards.get(j).getCard())) {
                                bockColorArray.add(cardColor);
                            }
                        }
                    }
                }
            }
        }

        return bockColorArray;
    }

    /**
     * check on what color your partner has weisspiel...
     *
     * @return  arrayList with colors
     */
    private static ArrayList<String> getPartnerWeisColor() {
        // Dim local Variables
        String cardColor;
        int playerNo;

        // The strategy is only cool after first stich.. as allways we must "expect" first
        ArrayList<String> bockColorArray = new ArrayList<>();
        if (currentSpiel.getStichCount() == 1) {
            return bockColorArray;
        }

        // Cycle through player weis's and get the cards
        playerNo = getPartnerPlayer(currentPlayer);
        ArrayList<Weis> weisArray = currentSpiel.getKIWeise();
        for (int i = 0; i < weisArray.size(); i++) {
            // Cycle through Partner weis's...
            if (weisArray.get(i).getPlayerNo() == playerNo) {
                // check the cards in the weis
                ArrayList<Card> cards = weisArray.get(i).getWeisCards();
                for (int j = 0; j < cards.size(); j++) {
                    if (isBock(currentSpiel, cards.get(j).getCard(), playerNo, false, true)) {
                        cardColor = cards.get(j).getCard().substring(0, 1);
                        // exclude trumpf
                        if (!cardColor.equalsIgnoreCase(trumpfColor)) {
                            // exclude cards on stich
                            if (!currentSpiel.isCardGone(cards.get(j).getCard())) {
                                bockColorArray.add(cardColor);
                            }
                        }
                    }
                }
            }
        }

        return bockColorArray;
    }

    /**
     * count the bock cards from the weis of our partner...
     *
     * @return      count of the partner bocks
     */
    private static int getPartnerWeisBockCount() {
        // Dim local Variables
        int playerNo;
        int bockCount = 0;

        // Cycle through player weis's and get the cards
        playerNo = getPartnerPlayer(currentPlayer);
        ArrayList<Weis> weisArray = currentSpiel.getKIWeise();
        for (int i = 0; i < weisArray.size(); i++) {
            // Cycle through Partner weis's...
            if (weisArray.get(i).getPlayerNo() == playerNo) {
                // check the cards in the weis
                ArrayList<Card> cards = weisArray.get(i).getWeisCards();
                for (int j = 0; j < cards.size(); j++) {
                    if (isBock(currentSpiel, cards.get(j).getCard(), playerNo, false, true)) {
                        String cardColor = cards.get(j).getCard().substring(0, 1);
                        // exclude trumpf
                        if (!cardColor.equalsIgnoreCase(trumpfColor)) {
                            // exclude cards on stich
                            if (!currentSpiel.isCardGone(cards.get(j).getCard())) {
                                bockCount++;
                            }
                        }
                    }
                }
            }
        }

        return bockCount;
    }

    /**
     * count the trumpf cards from the weis of our partner...
     *
     * @return      count of the partner trumpf cards
     */
    private static int getPartnerWeisTrumpfCount() {
        // Dim local Variables
        int playerNo;
        int weisTrumpfCount = 0;

        // Cycle through player weis's and get the cards
        playerNo = getPartnerPlayer(currentPlayer);
        ArrayList<Weis> weisArray = currentSpiel.getKIWeise();
        for (int i = 0; i < weisArray.size(); i++) {
            // Cycle through Partner weis's...
            if (weisArray.get(i).getPlayerNo() == playerNo) {
                // check the cards in the weis
                ArrayList<Card> cards = weisArray.get(i).getWeisCards();
                for (int j = 0; j < cards.size(); j++) {
                    // check Trumpf color
                    String cardColor = cards.get(j).getCard().substring(0, 1);
                    if (cardColor.equalsIgnoreCase(trumpfColor)) {
                        // exclude cards on stich
                        if (!currentSpiel.isCardGone(cards.get(j).getCard())) {
                            weisTrumpfCount++;
                        }
                    }
                }
            }
        }

        // Without trumpf at the other team take the remaining count
        return !hasOtherTeamTrumpf(currentSpiel, true) ? trumpfCount - trumpfColorCount : weisTrumpfCount;
    }

    /**
     * count the trumpf cards from the weis of the other team...
     *
     * @return      count of the gegner trumpf weis
     */
    private static int getGegnerWeisTrumpfCount() {
        // Dim local Variables
        int playerNo;
        int weisTrumpfCount = 0;

        // Cycle through player weis's and get the cards
        playerNo = getPartnerPlayer(currentPlayer);
        ArrayList<Weis> weisArray = currentSpiel.getKIWeise();
        for (int i = 0; i < weisArray.size(); i++) {
            // Cycle through all weis's of the other team...
            if ((weisArray.get(i).getPlayerNo() != playerNo) && (weisArray.get(i).getPlayerNo() != currentPlayer)) {
                // check the cards in the weis
                ArrayList<Card> cards = weisArray.get(i).getWeisCards();
                for (int j = 0; j < cards.size(); j++) {
                    // check Trumpf color
                    String cardColor = cards.get(j).getCard().substring(0, 1);
                    if (cardColor.equalsIgnoreCase(trumpfColor)) {
                        // exclude cards on stich
                        if (!currentSpiel.isCardGone(cards.get(j).getCard())) {
                            weisTrumpfCount++;
                        }
                    }
                }
            }
        }

        // Without trumpf at our partner take the remaining count
        return !hasPlayerTrumpf(playerNo) ? trumpfCount - trumpfColorCount : weisTrumpfCount;
    }

    /**
     * check what our weakest color is
     *      Without good cards to keep...
     *
     * @return          the color we like to leave
     */
    private static String getWorstColor() {
        // Dim local Variables
        int cardColorCount, highestColorCount, bockCount;
        String cardColor = "", previousColor, card;

        if ((possibleCardStock != null) && (possibleCardStock.size() > 0)) {
            highestColorCount = 9;   // up to 9 cards of a color
            cardColor = possibleCardStock.get(0).substring(0, 1);
            cardColorCount = currentSpiel.getColorCounter(cardColor, currentPlayer);
            bockCount = 0;
            previousColor = "";

            // Loop through default card stock
            for (int i = 0; i < possibleCardStock.size(); i++) {
                card = possibleCardStock.get(i);
                // New color ... keep the color without bocks and the lowest count as candidate
                if (!card.substring(0, 1).equalsIgnoreCase(cardColor)) {
                    if ((bockCount == 0) && (cardColorCount <= highestColorCount)) {
                        highestColorCount = cardColorCount;
                    } else {
                        cardColor = previousColor;
                    }
                    // store last calculated data...
                    previousColor = cardColor;
                    bockCount = 0;
                    // set the new color...
                    cardColor = card.substring(0, 1);
                    cardColorCount = currentSpiel.getColorCounter(cardColor, currentPlayer);
                }

                // check if the card is worth to keep...
                if (isBock(currentSpiel, card, currentPlayer, false, true)  || card.substring(1, 3).equalsIgnoreCase("10")  ||
                        card.substring(0, 1).equalsIgnoreCase(trumpfColor) ||
                        (card.substring(1, 3).equalsIgnoreCase("40") && cardColorCount > 1 && trumpfColor.equalsIgnoreCase("o"))
                        || (card.substring(1, 3).equalsIgnoreCase("07") && cardColorCount > 1 && trumpfColor.equalsIgnoreCase("u"))) {
                    if (card.substring(1, 3).equalsIgnoreCase("50") && !trumpfColor.equalsIgnoreCase("u")) {
                        bockCount++;
                    }
                    if (card.substring(1, 3).equalsIgnoreCase("06") && trumpfColor.equalsIgnoreCase("u")) {
                        bockCount++;
                    }
                    bockCount++;
                }
            }

            // check the last color against the saved candidate
            if ((bockCount != 0) || (cardColorCount > highestColorCount)) {
                cardColor = previousColor;
            }
        }

        return cardColor;
    }

    /**
     * check what our best color is (which has not the Trump color)
     *      Max Cards to keep...
     *
     * @return      the color we like most for anziehen...
     */
    private static String getBestColor() {
        // Dim local Variables
        int calculatedValue, previousCalculatedValue, highestValueCount, previousHighestValueCount;
        String cardColor = "", previousColor, card;

        // Loop through default card stock... (allways looking for highest value...)
        if ((fullCardStock != null) && (fullCardStock.size() > 0))  {
            cardColor = fullCardStock.get(0).substring(0, 1);
            previousColor = "";
            calculatedValue = previousCalculatedValue = highestValueCount = previousHighestValueCount = 0;
            for (int i = 0; i < fullCardStock.size(); i++) {
                card = fullCardStock.get(i);
                // Check if it is the same color and we have cards to analyze...
                if (!card.substring(0, 1).equalsIgnoreCase(cardColor)) {
                    // New color ... keep the better one of the last and the previous color...
                    if ((calculatedValue == previousCalculatedValue) ? (highestValueCount <= previousHighestValueCount)
                            : (calculatedValue <= previousCalculatedValue)) {
                        cardColor = previousColor;
                        calculatedValue = previousCalculatedValue;
                        highestValueCount = previousHighestValueCount;
                    }
                    // store last value...
                    previousColor = cardColor;
                    previousCalculatedValue = calculatedValue;
                    previousHighestValueCount = highestValueCount;

                    // One new color with zero byes...
                    cardColor = card.substring(0, 1);
                    calculatedValue = 0;
                    highestValueCount = 0;
                }

                // We must not check for trumpf color and colors with Byes
                if (!card.substring(0, 1).equalsIgnoreCase(trumpfColor) &&
                        !getGegnerBockColors().contains(card.substring(0, 1)) &&
                        !isOtherTeamAnziehColor(currentSpiel, card.substring(0, 1)) &&
                        !currentSpiel.getPlayerHasVerworfen(partnerPlayer).contains(cardColor)) {
                    int cardValue = Integer.valueOf(card.substring(1, 3));
                    if (isBock(currentSpiel, card, currentPlayer, true, true)) {
                        calculatedValue += 3;
                    } else {
                        if (((!trumpfColor.equalsIgnoreCase("o")) && (cardValue == 40)) || (trumpfColor.equalsIgnoreCase("u") && (cardValue == 7))) {
                            calculatedValue += 2;
                        } else if (((!trumpfColor.equalsIgnoreCase("o")) && (cardValue == 30)) || (trumpfColor.equalsIgnoreCase("u") && (cardValue == 8))) {
                            calculatedValue += 1;
                        }
                    }
                    highestValueCount++;
                }
            }

            // check for highest saved color if it is ok to return...
            if ((calculatedValue == previousCalculatedValue) ? (highestValueCount <= previousHighestValueCount)
                    : (calculatedValue <= previousCalculatedValue)) {
                cardColor = previousColor;
            }
        }

        // no color found... try again without the verworfen colors of the partner
        if ((fullCardStock != null) && (fullCardStock.size() > 0) && cardColor.equalsIgnoreCase("")) {
            cardColor = fullCardStock.get(0).substring(0, 1);
            previousColor = "";
            calculatedValue = previousCalculatedValue = highestValueCount = previousHighestValueCount = 0;
            for (int i = 0; i < fullCardStock.size(); i++) {
                card = fullCardStock.get(i);
                // Check if it is the same color and we have cards to analyze...
                if (!card.substring(0, 1).equalsIgnoreCase(cardColor)) {
                    // New color ... keep the better one of the last and the previous color...
                    if ((calculatedValue == previousCalculatedValue) ? (highestValueCount <= previousHighestValueCount)
                            : (calculatedValue <= previousCalculatedValue)) {
                        cardColor = previousColor;
                        calculatedValue = previousCalculatedValue;
                        highestValueCount = previousHighestValueCount;
                    }
                    // store last value...
                    previousColor = cardColor;
                    previousCalculatedValue = calculatedValue;
                    previousHighestValueCount = highestValueCount;

                    // One new color with zero byes...
                    cardColor = card.substring(0, 1);
                    calculatedValue = 0;
                    highestValueCount = 0;
                }

                // We must not check for trumpf color and colors with Byes
                if (!card.substring(0, 1).equalsIgnoreCase(trumpfColor) &&
                        !getGegnerBockColors().contains(card.substring(0, 1)) &&
                        !isOtherTeamAnziehColor(currentSpiel, card.substring(0, 1))) {
                    int cardValue = Integer.valueOf(card.substring(1, 3));
                    if (isBock(currentSpiel, card, currentPlayer, true, true)) {
                        calculatedValue += 3;
                    } else {
                        if (((!trumpfColor.equalsIgnoreCase("o")) && (cardValue == 40)) || (trumpfColor.equalsIgnoreCase("u") && (cardValue == 7))) {
                            calculatedValue += 2;
                        } else if (((!trumpfColor.equalsIgnoreCase("o")) && (cardValue == 30)) || (trumpfColor.equalsIgnoreCase("u") && (cardValue == 8))) {
                            calculatedValue += 1;
                        }
                    }
                    highestValueCount++;
                }
            }

            // check for highest saved color if it is ok to return...
            if ((calculatedValue == previousCalculatedValue) ? (highestValueCount <= previousHighestValueCount)
                    : (calculatedValue <= previousCalculatedValue)) {
                cardColor = previousColor;
            }
        }

        return cardColor;
    }

    /**
     * Has one of the players still to play in this stich trumpf?...
     *
     * @param   spiel current game object
     * @return  true or false
     */
    private static boolean hasFellowPlayersTrumpf(Spiel spiel) {
        // Dim local Variables
        int nextPlayer, teamPlayer, cardNo, cardPos;

        // All remaining trumpf cards are on our hand
        if ((gameTrumpfCount - trumpfColorCount) == 0) {
            return false;
        }

        // Test the following players...
        boolean playerHasTrumpf = false;
        nextPlayer = spiel.getNextPlayer();
        teamPlayer = getPartnerPlayer(nextPlayer);
        for (cardNo = currentStich.getCardCount(), cardPos = 1; cardNo < 3; cardNo++, cardPos++) {
            int position = nextPlayer + cardPos;
            if (position > 3) {
                position -= 4;
            }
            if (hasPlayerTrumpf(position) && (position != teamPlayer)) {
                playerHasTrumpf = true;
            }
        }

        return playerHasTrumpf;
    }

    /**
     * Has one of the players still to play in this stich cards of the color...?...
     *
     * @param  spiel       current game object
     * @param  playerColor color of the player card
     * @return             true or false
     */
    private static boolean hasFellowPlayersColor(Spiel spiel, String playerColor) {
        // we hold all remaining cards of this color
        if (hasOnlyColor(playerColor)) {
            return false;
        }

        // Dim local Variables
        int teamPlayer, cardNo, cardPos, position;

        // Test the following players...
        boolean playerHasCard = false;
        teamPlayer = getPartnerPlayer(currentPlayer);
        for (cardNo = currentStich.getCardCount(), cardPos = 1; cardNo < 3; cardNo++, cardPos++) {
            position = currentPlayer + cardPos;
            if (position > 3) {
                position -= 4;
            }
            // Check if player has card with the require color...
            if (!spiel.getPlayerHasNichtAngegeben(position).contains(playerColor) && (position != teamPlayer)) {
                playerHasCard = true;
            }
        }

        return playerHasCard;
    }

    /**
     * Has one of the opponents teams still cards of the color...?...
     *
     * @param  spiel       current game object
     * @param  playerColor color of the player card
     * @return             true or false
     */
    private static boolean hasOtherTeamColor(Spiel spiel, String playerColor) {
        // we hold all remaining cards of this color
        if (hasOnlyColor(playerColor)) {
            return false;
        }

        // Test strategy with the other team
        boolean playerHasCard = false;
        if ((currentPlayer == 1) || (currentPlayer == 3)) {
            if (!spiel.getPlayerHasNichtAngegeben(0).contains(playerColor)
                    || !spiel.getPlayerHasNichtAngegeben(2).contains(playerColor)) {
                playerHasCard = true;
            }
        } else {
            if (!spiel.getPlayerHasNichtAngegeben(1).contains(playerColor)
                    || !spiel.getPlayerHasNichtAngegeben(3).contains(playerColor)) {
                playerHasCard = true;
            }
        }

        return playerHasCard;
    }

    /**
     * Translates the cardPos into the index within the given card list
     *
     * @param  cardPos      cardPos (e.g.: a20) which is checked in the cardStock...
     * @param  nCardNumbers cards to search in
     * @return              the index in the list (0 when not found)
     * @exception           none
     * @see                 getCardNumber
     */
    public static int getCardNumber(String cardPos, ArrayList<String> nCardNumbers) {
        // Dim local Variables
        int cardNumber = 0;

        // Check for cardPos in nCardPos an return cardNumber
        for (String nCardPos : nCardNumbers) {
            if (nCardPos.equalsIgnoreCase(cardPos)) {
                return cardNumber;
            }
            cardNumber++;
        }

        return 0;
    }

    /**
     * specialCases - Apply strategies to certain special cases...
     *
     * @return   -1 or player card to play
     */
    private static int specialCases() {
        // Dim local Variables
        int diffPoints, nextScore, cardNumber = -1, obeabeCardNumber;

        // get the open points of our team and the score of this stich with the buur...
        diffPoints = counter.getOpenPoints( getTeam(currentPlayer) );
        nextScore = (currentStich.getPoints() + 20) * counter.getTrumpfFactor();

        // Play the high trump card when this stich reaches the open points
        if (haveCard(trumpfColor + "20") && (nextScore >= diffPoints) && (currentSpiel.getGameTyp() != Partie.GAME_TYP_COIFFEUR)) {
            cardNumber = getHighestCard(trumpfColor, possibleCardStock);
        }

        // Only bocks and trumpf left and nobody else has trumpf: play the lowest trumpf
        if ((trumpfColorCount > 0) && (trumpfCount == 0) && (currentStich.getCardCount() > 0) &&
                hasOnlyBock() && !hasOnlyTrumpf(possibleCardStock, trumpfColor) && !isUndeObe()) {
            cardNumber = getLowestCard(trumpfColor, possibleCardStock);
        }

        // Stich 8 with the buur and a bock: play the buur
        if ((currentSpiel.getStichCount() == 8)) {
            for (int i = 0; i < possibleCardStock.size(); i++) {
                if (isTrumpfBuur(possibleCardStock.get(i))) {
                    if ((i == 0) && isBock(currentSpiel, possibleCardStock.get(1), currentPlayer, false, false)
                            && (trumpfCount == 0)) {
                        cardNumber = 0;
                    }
                    if ((i == 1) && isBock(currentSpiel, possibleCardStock.get(0), currentPlayer, false, false)
                            && (trumpfCount == 0)) {
                        cardNumber = 1;
                    }
                }
            }
        }

        // We have two Trump cards in stich 8 without the highest one and nobody behind us has trumpf
        if ((currentSpiel.getStichCount() == 8) && (trumpfColorCount == 2)
                && !haveHighestTrumpfCard() && !hasFellowPlayersTrumpf(currentSpiel)) {
            cardNumber = getHighestCard(trumpfColor, possibleCardStock); // Return highest trumpf card...
        }

        // Position 3 in undeufe or obeabe: take over the highest card of our partner
        if (playerPosition == 3 && (currentSpiel.getStichCount() == 1 ||
                trumpfColor.equalsIgnoreCase("u") && currentSpiel.isWeisCard(currentStich.getVorhandColor() + "08", partnerPlayer) ||
                trumpfColor.equalsIgnoreCase("o") && currentSpiel.isWeisCard(currentStich.getVorhandColor() + "30", partnerPlayer))) {
            if (trumpfColor.equalsIgnoreCase("u") && getPartnerCard().substring(1, 3).equalsIgnoreCase("06") &&
                    (!haveCard(currentStich.getVorhandColor() + "07") || !haveCard(currentStich.getVorhandColor() + "08"))) {
                cardNumber = getHighestCard(currentStich.getVorhandColor(), possibleCardStock);
            }
            if (trumpfColor.equalsIgnoreCase("o") && getPartnerCard().substring(1, 3).equalsIgnoreCase("50") &&
                    (!haveCard(currentStich.getVorhandColor() + "40") || !haveCard(currentStich.getVorhandColor() + "30"))) {
                cardNumber = getHighestCard(currentStich.getVorhandColor(), possibleCardStock);
            }
        }

        // Pull the last trumpf of the other players with our highest trumpf
        if ((playerPosition == 1) && (gameTrumpfCount - trumpfColorCount == 1)) {
            if (haveHighestTrumpfCard()
                    && (!hasPlayerTrumpf(getPartnerPlayer(currentPlayer)) || hasOnlyTrumpf(possibleCardStock, trumpfColor))) {
                if (((getBockCardCount("") + getPartnerWeisBockCount() > 0) || (trumpfColorCount > 1))) {
                    cardNumber = getHighestCard(trumpfColor, possibleCardStock); // Return highest trumpf card
                }
            }
        }

        // Stich 8: we have the 09 and the buur is still out
        if (playerPosition > 2) {
            if ((currentSpiel.getStichCount() == 8) && haveCard(trumpfColor + "09")
                    && !currentSpiel.isCardGone(trumpfColor + "20")) {
                cardNumber = getHighestCard(trumpfColor, possibleCardStock);
            }
        }

        // We like to play the 10 of trump with a bock from partner
        if (currentStich.getVorhandColor().equalsIgnoreCase(currentSpiel.getTrumpfColor())
                && haveCard(trumpfColor + "10") && isPartnerBock()) {
            cardNumber = getCardNumber(trumpfColor + "10", possibleCardStock);
        }

        // First stich: partner played the buur and the opponent not the 09, give the trumpf ace
        if ((currentSpiel.getStichCount() == 1) && ((playerRole == TRUMPFER_VORHAND_PARTNER) ||
                (playerRole == TRUMPFER_RUECKHAND_PARTNER))) {
            if (haveCard(trumpfColor + "50") && (trumpfColorCount == 2) && (currentStich.getCardCount() == 2)) {
                if (!currentStich.getCards().get(1).getCard().equalsIgnoreCase(trumpfColor + "09") &&
                        getPartnerCard().equalsIgnoreCase(trumpfColor + "20")) {
                    cardNumber = getCardNumber(trumpfColor + "50", possibleCardStock);
                }
            }
        }

        // Second stich in trumpf without partner bock: play the buur when it is worth it
        if ((currentSpiel.getStichCount() == 2) && !isPartnerBock() &&
                currentStich.getVorhandColor().equalsIgnoreCase(trumpfColor)) {
            if ((playerRole == TRUMPFER_VORHAND) || (playerRole == TRUMPFER_RUECKHAND) ||
                    (playerRole == TRUMPFER_VORHAND_PARTNER) || (playerRole == TRUMPFER_RUECKHAND_PARTNER)) {
                if (haveCard(trumpfColor + "20") && (currentStich.getCardCount() == 2)) {
                    if ((currentStich.getPoints() >= 10) || !currentSpiel.isCardGone(trumpfColor + "50")) {
                        cardNumber = getCardNumber(trumpfColor + "20", possibleCardStock);
                    }
                }
            }
        }

        // Give the ace in obeabe or the 6 in undeufe on a bock of our partner...
        obeabeCardNumber = (trumpfColor.substring(0, 1).equalsIgnoreCase("o") && currentStich.getCardCount() == 2 &&
                haveCard(currentStich.getVorhandColor() + "50") && isPartnerBock()) ?
                getCardNumber(currentStich.getVorhandColor() + "50", possibleCardStock) : cardNumber;
        return (trumpfColor.substring(0, 1).equalsIgnoreCase("u") && currentStich.getCardCount() == 2 &&
                haveCard(currentStich.getVorhandColor() + "06") && isPartnerBock()) ?
                getCardNumber(currentStich.getVorhandColor() + "06", possibleCardStock) : obeabeCardNumber;
    }

    /**
     * getAverageStichPoints - Return the Average Stich Points...
     * <p>
     * One can use this value to decide whether we found a good strategy...
     *
     * @return              average points per stich
     * @exception           none
     * @see                 getAverageStichPoints
     */
    private static int getAverageStichPoints() {
        // Dim Variables
        int avgPoints;
        int freieStiche;

        // Calculate the average Stick Points...
        freieStiche = 9 - currentSpiel.getStichCount();
        avgPoints = (157 - currentSpiel.getSpielPoints() -
                currentStich.getPoints() - getCarddeskPoints()) / freieStiche;

        return avgPoints;
    }

    /**
     * as Offerte - Return True if we can offer an ace...
     *
     * @return  true when we have more than one ace or it is early in the game, and one trumpf is left
     */
    private static boolean asOfferte() {
        // Dim local Variables
        int as = 0;
        boolean returnValue = false;

        // Count the aces...
        for (String stock : fullCardStock) {
            String cardValue = stock.substring(1, 3);
            if (cardValue.equalsIgnoreCase("50")) {
                as++;
            }
        }
        if ((as > 1) && (trumpfCount == 1)) {
            returnValue = true;
        }

        // It is also allways a good offer before stich 5...
        if ((trumpfCount == 1) && currentSpiel.getStichCount() < 5) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * return the value of the cardstock...
     *
     * @return              points summary from the player cardstock
     * @exception           none
     */
    private static int getCarddeskPoints() {
        // Dim Variables
        int returnValue = 0;

        // Loop through the carddesk
        for (int cardCounter = 0; cardCounter < fullCardStock.size(); cardCounter++) {
            returnValue += currentSpiel.getCardPoint(fullCardStock.get(cardCounter));
        }
        return returnValue;
    }

    /**
     * Function that returns true when we may play the ace...
     *
     * @return   true or false
     */
    public static boolean playAs() {
        // Dim local Variables
        int offeneStiche = 9 - currentSpiel.getStichCount();

        if (isUndeObe() || (playerPosition == 4) || isMatchPossible) {
            return true;
        }

        if ((hasPlayerTrumpf(getPartnerPlayer(currentPlayer)) && (playerRole == TRUMPFER_VORHAND_PARTNER)) ||
                asOfferte()) {
            return true;
        }

        // Nobody behind us can trumpf...
        if (!hasFellowPlayersTrumpf(currentSpiel) || (currentStich.getHasTrumpferPlayed() && (gameTrumpfCount <= 2))) {
            return true;
        }

        // We keep the ace
        if ((!((playerRole == TRUMPFER_RUECKHAND_PARTNER) || (playerRole == TRUMPFER_VORHAND_PARTNER)) ||
                (gameTrumpfCount > 2)) && ((offeneStiche > gameTrumpfCount) || (offeneStiche >= 5))) {
            return false;
        }

        return true;
    }

    /**
     * getPartnerPlayer - Return the partnerPlayer from the model objects
     *
     * @param   player  player number
     * @return          return the partner playerNumber
     * @exception       none
     * @see             getPartnerPlayer
     */
    public static int getPartnerPlayer(int player) {
        int returnValue;

        returnValue = player + 2;
        return returnValue > 3 ? returnValue - 4 : returnValue;
    }

    /**
     * getTeam - Return the team from the model objects
     *
     * @param   player  player number
     * @return          return the team number
     * @exception       none
     * @see             getTeam
     */
    public static int getTeam(int player) {
        // Dim local Variables
        int team;

        team = 1;

        // Check other team
        if ((player != 0) && (player != 2)) {
            team = 2;
        }

        return team;
    }

    /**
     * getTrumpfForce - Apply high trumpf value rules (9=99, 20=100, rest value + 45)
     *
     * @param   cardValue   card value
     * @return              return the force of the trump card
     * @exception           none
     * @see                 getTrumpfForce
     */
    public static int getTrumpfForce(int cardValue) {
        // Dim local Variables
        int forceTrumpf;

        // get values for the cards 9 and 20; rest formular
        if (cardValue == 9) {
            forceTrumpf = 99;
        } else if (cardValue == 20) {
            forceTrumpf = 100;
        } else {
            forceTrumpf = 45 + cardValue;
        }

        return forceTrumpf;
    }

    /**
     * Variables
     */
    private static String trumpfColor;
    private static String vorhandColor;  // Vorhand color from player stich
    private static int trumpfCount;            // Trump count for player
    private static int gameTrumpfCount;        // Trump count for full game
    private static int vorhandColorCount;      // Vorhand color count from player stich
    private static int trumpfColorCount;       // Trumpf color count from player stich
    private static int currentStichPoints;     // Current Stich Points
    private static boolean  isMatchPossible;   // Calculated can we make a match
    private static int playerRole;             // playerRole in the actual game...
    private static int playerPosition;         // playerPosition in the actual game...
    private static Stich currentStich;         // Current Stich from Game...
    private static Spiel currentSpiel;         // Current Game
    private static int currentPlayer;          // Current player...
    private static int partnerPlayer;          // Current partner for player...
    private static int offeneStiche;           // Count of "still to do" stiches...

    private static ArrayList<String> fullCardStock;     // arrayList for container fullCardStock cards
    private static ArrayList<String> possibleCardStock; // arrayList for container possibleCards
    private static ArrayList<String> possibleVorhandCards;    // arrayList with possible vorhand cards
    private static ArrayList<String> possibleTrumpfCards;     // arrayList with possible trumpf cards
    private static ArrayList<String> possibleVerwerfCards;    // arrayList with possible verwerf cards
    private static boolean playAs;  // get if we may play the ace...
    private static Counter counter;

    // Variables for the KI choice actions...
    final private static int F_ZIEHEN = 1;              // we try to ziehen if condition good for that...
    final private static int F_BOCK_SPIELEN = 2;        // find a bock and play it
    final private static int F_ABSTECHEN = 3;           // try to win the stich
    final private static int F_ANZIEHEN = 4;            // check some possibilities to anziehen...
    final private static int F_VERWERFEN = 5;           // discard worst card
    final private static int F_SCHMIEREN = 6;           // schmieren on a bock of the partner
    final private static int F_HOECHSTER_TRUMPF = 7;    // play the highest trump card...
    final private static int F_PUUR_NICHT_BLUT = 8;     // play the trump buur when the partner played trumpf
    final private static int F_UEBERNEHMEN = 9;         // take over the stich with trumpf
    final private static int F_FARBEN = 10;             // bedienen with the same color
    final private static int F_SPECIAL_CASES = 11;      // special cases
    final private static int F_NACHDOPPELN = 13;        // try to nachdoppeln
    final private static int F_AS_SICHERN = 14;         // secure the ace
    final private static int F_RETOURNIEREN = 15;       // check if we retournieren
    final private static int F_PARTNER_WEIS = 16;       // play a color of the partner weis

    // Variables for the KI player roles...
    final private static int TRUMPFER_VORHAND = 1;      // Player chose the trumpf himself
    final private static int TRUMPFER_RUECKHAND = 2;    // Player chose the trumpf after schieben
    final private static int TRUMPFER_VORHAND_PARTNER = 3; // Partner chose the trumpf himself
    final private static int TRUMPFER_RUECKHAND_PARTNER = 4; // Partner chose the trumpf after schieben
    final private static int NICHTTRUMPFER = 5;          // Player is not a trumpf

    // Variables for the final values...
    final private static String TRUMPFTAG = "Trumpf";
}
