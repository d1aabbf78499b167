package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;
import com.galrelio.multiplayer.commands.model.ProfileData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representacao de uma pessoa em uma partida de buraco
 */
public class BuracoPlayer implements Serializable {

    private static final long serialVersionUID = 796847026349033028L;
    private final String id;
    private final int tablePos;
    private Team team;
    /**
     * Boxed Boolean: a setHasPot(null) call stores null, and callers unboxing it would then throw.
     */
    private Boolean hasPot = false;
    private ProfileData profile;
    private final List<Card> cards = new ArrayList<>();
    private boolean bot = false;

    /**
     * Snapshot of the profile name and avatar taken in setProfile, restored by turnBackFromBot
     * after a bot takeover.
     */
    private String playerSavedName;
    private String playerSavedAvatar;

    public BuracoPlayer(final String id, final int tablePos, final Team team) {
        this.id = id;
        this.tablePos = tablePos;
        this.team = team;
    }

    /**
     * Requires setProfile to have been called first, otherwise profile is null and this throws.
     * The avatar is left unchanged here.
     */
    public void turnIntoBot(String botName) {
        this.profile.setUsername(botName);
        this.setBot(true);
    }

    /**
     * Restores the name and avatar captured at the last setProfile call, not any later change made
     * directly on the profile.
     */
    public void turnBackFromBot() {
        this.profile.setUsername(playerSavedName);
        this.profile.setAvatar(playerSavedAvatar);
        this.bot = false;
    }

    /**
     * Obtem a mao do player
     * 
     * @return
     */
    public final List<Card> getCards() {
        // Returns the live list, so callers that modify it change this player's hand directly.
        return this.cards;
    }

    /**
     * Adiciona uma carta na mao do player
     * 
     * @param card
     *            carta a ser adicionada
     */
    public final void addCard(final Card card) {
        this.cards.add(card);
    }

    /**
     * Adiciona cartas na mao do player
     * 
     * @param cards
     *            cartas a serem adicionadas
     */
    public final void addCards(final List<Card> cards) {
        this.cards.addAll(cards);
    }

    /**
     * Retira uma carta da mao do player
     * 
     * @param card
     *            carta a ser removida
     */
    public final void removeCard(final Card card) {
        // Removes only the first element equal to card, so a duplicate card stays in the hand.
        this.cards.remove(card);
    }

    /**
     * Retira cartas da mao do player
     * 
     * @param cards
     *            cartas a serem removidas
     */
    public final void removeCards(final List<Card> cards) {
        // Removes every element equal to any given card, including all duplicates.
        this.cards.removeAll(cards);
    }

    /**
     * Verifica se o player possui uma determinada carta na mao
     * 
     * @param card
     *            carta a ser verificada
     * 
     * @return true se possui a carta, false caso contrario
     */

    public final boolean hasCard(final Card card) {
        return this.cards.contains(card);
    }

    /**
     * Verifica se o player possui determinadas cartas na mao
     * 
     * @param cards
     *            cartas a serem verificada
     * 
     * @return true se possui todas as cartas, false caso contrario
     */
    public final boolean hasCards(final List<Card> cards) {
        return this.cards.containsAll(cards);
    }

    /**
     * Verifica se o player possui cartas na mao
     * 
     * @return true ser possui cartas, false caso contrario
     */
    public final boolean hasCardsLeft() {
        return !this.cards.isEmpty();
    }

    /**
     * Obtem o time do player
     * 
     * @return
     */
    public final Team getTeam() {
        return this.team;
    }

    /**
     * Define o time do player
     * 
     * @param team
     */
    public final void setTeam(final Team team) {
        this.team = team;
    }

    /**
     * Obtem o id do player
     * 
     * @return
     */
    public final String getId() {
        return this.id;
    }

    /**
     * Obtem a posicao da mesa do player
     * 
     * @return
     */
    public final int getTablePos() {
        return this.tablePos;
    }

    /**
     * Obtem a quantidade de cartas na mao do palyer
     * 
     * @return
     */
    public int getCardsSize() {
        return this.cards.size();
    }

    @Override
    public String toString() {
        return "Player [id=" + this.id + ", tablePos=" + this.tablePos + ", team=" + this.team + ", cards=" + this.cards + "]";
    }

    /**
     * Obtem se o player possui um pot
     * 
     * @return
     */
    public Boolean getHasPot() {
        return this.hasPot;
    }

    /**
     * Define se o player possui um pot
     * 
     * @param hasPot
     */
    public void setHasPot(final Boolean hasPot) {
        this.hasPot = hasPot;
    }

    public ProfileData getProfile() {
        return this.profile;
    }

    /**
     * Requires a non-null profile; its current avatar and name become the values turnBackFromBot
     * restores later.
     */
    public void setProfile(ProfileData profile) {
        this.profile = profile;
        this.playerSavedAvatar = profile.getAvatar();
        this.playerSavedName = profile.getUsername();
    }

    public boolean isBot() {
        return bot;
    }

    public void setBot(boolean bot) {
        this.bot = bot;
    }

}
