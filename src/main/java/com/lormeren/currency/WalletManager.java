/*
 * Keeps one player's heart, coin and ruby counts in memory and stores them as JSON in a
 * preferences file, keyed by player id, next to the id of the current player. Reads go through
 * CurrencyEncryption, which can move values out of an older encrypted store. At construction the
 * class registers a receiver with SpiadManager; that receiver sends the counts without a version
 * and, on each response, chooses between the stored wallet and the remote data by version number.
 * Most state changes, including the response handler, run under the object's lock, so local edits
 * and remote responses don't interleave.
 */
package com.lormeren.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormeren.spiad.SpiadManager;
import com.lormeren.spiad.SpiadObject;
import com.lormeren.spiad.SpiadResponseReceiver;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletManager {

	// ------------ Singleton methods ---------------
	private static WalletManager instance = null;

	public static void createInstance(Context ctx) {
		if (instance == null) {
			instance = new WalletManager(ctx);
		}
	}

	/**
	 * Returns null until createInstance has run.
	 */
	public static WalletManager instance() {
		return instance;
	}

	// ---------- Class Attributes ---------------
	private Context appContext;
	private WalletManagerListener listener = null;
	private WalletDefaultReceiver defaultReceiver = null;
	
	private static final String WALLET_PREFS = "WALLET_PREFS";
	private static final String CURRENT_PLAYER = "CURRENT_PLAYER";
	private static final String VISITOR = "VISITANTE";
	private static final String VERSION = "version";

	private CurrencyEncryption currencyEncryption;
	
	private int rubies = 0;
	private int hearts = 0;
	private int coins = 0;
	/**
	 * The locally held wallet version, which is compared with the version in each Spiad response
	 * and saved together with the wallet.
	 */
	private long version = 0;
	/**
	 * Null after clear() until a player is set; while it is null, saveWallet writes nothing.
	 */
	private String playerId = null;

	private WalletManager(Context context) {
		this.appContext = context.getApplicationContext();
		this.currencyEncryption = new CurrencyEncryption(appContext, WALLET_PREFS);
		registerSpiadReceiver();
	}

	/**
	 * CURRENT_PLAYER and then that player's wallet are both read while the flag still allows the
	 * encrypted store, and only afterwards is the flag set to false. Reversing these steps would
	 * skip any wallet still held encrypted. When no current player is stored, the wallet is loaded
	 * under VISITOR.
	 */
	public void initializeWallet() {
		synchronized (this) {
			log("initializeWallet");
			playerId = this.currencyEncryption.getUnencryptedData(CURRENT_PLAYER);
			if( playerId == null )
			{
				log("playerId == null");
				playerId = VISITOR;
				log("setting playerId to " + playerId);
			}
			loadUnencryptedData(playerId);
			log("WALLET RUBY: " + rubies);
			log("WALLET HEART: " + hearts);
			log("WALLET COIN: " + coins);
			this.currencyEncryption.setNoLongerEncryptedData();
			
			saveWallet();
		}
	}

	private void log(String message) {
		System.out.println(getClass().getName() + " - " + message);
	}
	
	// ------------------ Wallet ------------------
	public void setDefaultReceiver(WalletDefaultReceiver defaultReceiver) {
		this.defaultReceiver = defaultReceiver;
	}
	
	public void setListener(WalletManagerListener walletlistener) {
		listener = walletlistener;
	}

	/**
	 * A null id leaves the counts untouched and saves nothing. Otherwise the plain entry is tried
	 * first, then the encrypted one, which is cleared as it is read. If both come back empty, the
	 * current in-memory counts are kept and saved under the new id.
	 */
	public void setPlayerId(final String playerId) {
		synchronized (this) {
			log("setPlayerId: " + playerId);
			this.playerId = playerId;

			if (playerId != null) {
				String savedJsonString = this.currencyEncryption.readNormalPreference(playerId);
				if (TextUtils.isEmpty(savedJsonString)) {
					// sem carteira normal, tenta a carteira criptografada
					savedJsonString = this.currencyEncryption.getEncryptedDataAndClear(playerId);
				}
				
				// carregar carteira do novo jogador logado
				if (!TextUtils.isEmpty(savedJsonString)) {
					loadWalletFromData(savedJsonString);
				} else {
					String message = "loadWalletForPlayerId could not load, savedJsonString == null";
					log(message);
				}
			} else {
				String message = "loadWalletForPlayerId could not load, playerId == null";
				log(message);
			}

			saveWallet();
		}
	}

	/**
	 * With no stored data and no default receiver set, the counts keep their current values.
	 */
	private void loadUnencryptedData(String key) {
		String savedJsonString = this.currencyEncryption.getUnencryptedData(key);
		if (savedJsonString == null) {
			// pega do metodo default
			log("getting default values...");
			if (this.defaultReceiver != null) {
			    rubies = this.defaultReceiver.defaultWalletValue(WalletType.RUBY);
			    hearts = this.defaultReceiver.defaultWalletValue(WalletType.HEART);
			    coins = this.defaultReceiver.defaultWalletValue(WalletType.COIN);
			}
		} else {
			loadWalletFromData(savedJsonString);
		}
	}
	
	private void loadWalletForPlayerId(final String playerId) {
		log("loadWalletForPlayerId: " + playerId);
		if (playerId != null) {
			String savedJsonString = this.currencyEncryption.getUnencryptedData(playerId);
			if (savedJsonString != null) {
				log("loadWalletForPlayerId savedJsonString: " + savedJsonString);
				loadWalletFromData(savedJsonString);
			} else {
				String message = "loadWalletForPlayerId could not load, savedJsonString == null";
				log(message);
			}
		} else {
			String message = "loadWalletForPlayerId could not load, playerId == null";
			log(message);
		}
	}

	public int getValue(WalletType type) {
		switch (type) {
		case HEART:
			return hearts;

		case COIN:
			return coins;

		case RUBY:
			return rubies;

		default:
			return -1;
		}
	}

	/**
	 * count is added as given, so a negative count spends; nothing stops a total from dropping
	 * below zero.
	 */
	public void apply(WalletType type, int count) {
		synchronized (this) {
			log("apply(type: " + type + ", count: " + count + ")");

			// Apply changes to manager's state.
			switch (type) {
			case HEART:
				hearts += count;
				break;

			case COIN:
				coins += count;
				break;

			case RUBY:
				rubies += count;
				break;
			}

			log("WALLET RUBY: " + rubies);
			log("WALLET HEART: " + hearts);
			log("WALLET COIN: " + coins);

			saveWallet();
		}
	}
	
	/**
	 * The arguments are deltas added to the current counts, not new totals. For example,
	 * exchange(-2, 0, 1) turns 5 hearts and 3 rubies into 3 hearts and 4 rubies.
	 */
	public void exchange(int newHearts, int newCoins, int newRubies) {
		synchronized (this) {
			log("exchange(heart: " + newHearts + ", coin: " + newCoins + ", ruby: " + newRubies + ")");

			// Apply changes to manager's state.
			this.rubies += newRubies;
			this.hearts += newHearts;
			this.coins += newCoins;
			
			saveWallet();
		}
	}
	
	/**
	 * Only CURRENT_PLAYER is removed, and each player's saved wallet stays in the file. Setting
	 * the flag back to true makes the next read check the encrypted store again. Clearing playerId
	 * stops all saves until a player is set.
	 */
	public void clear() {
		log( "clear" );
		appContext.getSharedPreferences( WALLET_PREFS, Context.MODE_PRIVATE ).edit().remove( CURRENT_PLAYER ).apply();
		this.currencyEncryption.setHasEncryptedData();
		this.rubies = 0;
		this.hearts = 0;
		this.coins = 0;
		this.playerId = null;
	}

	/**
	 * The keys are the enum names, so hearts 3, coins 10, rubies 2 and version 5 become HEART 3,
	 * COIN 10, RUBY 2 and version 5. A JSONException is only printed.
	 */
	private JSONObject createWalletJsonObject(boolean withVersion) {
		log( "createWalletJsonObject" );
		JSONObject currentWalletJsonObject = new JSONObject();
		try {
			currentWalletJsonObject.put( WalletType.HEART.toString(), hearts );
			currentWalletJsonObject.put( WalletType.COIN.toString(), coins );
			currentWalletJsonObject.put( WalletType.RUBY.toString(), rubies );
			if (withVersion) {
				currentWalletJsonObject.put( VERSION, version );
			}
		} catch( JSONException e ) {
			e.printStackTrace();
		}

		log( "currentWalletJsonObject: " +  currentWalletJsonObject.toString() );
		return currentWalletJsonObject;
	}

	private void saveWallet() {
		log( "saveWallet" );
		if(playerId == null) return;
		JSONObject currentWalletJsonObject = createWalletJsonObject(true);
		SharedPreferences.Editor editor = appContext.getSharedPreferences( WALLET_PREFS, Context.MODE_PRIVATE ).edit();
		// The wallet entry and the CURRENT_PLAYER entry both live in WALLET_PREFS, the same file
		// that CurrencyEncryption reads in plain form.
		editor.putString( playerId, currentWalletJsonObject.toString() );
		editor.putString( CURRENT_PLAYER, playerId ); // store current player id.
		editor.apply();

		log( "WALLET SAVED!!!" );
	}

	private void loadWalletFromData(String savedJsonString)
	{
		log("loadWalletFromData: " + savedJsonString);
		try {
			// HEART and COIN are required: if either is missing, the JSONException is printed and
			// any count already set before it stays changed.
			JSONObject jsonObject = new JSONObject(savedJsonString);

			hearts = jsonObject.getInt(WalletType.HEART.toString());
			coins = jsonObject.getInt(WalletType.COIN.toString());

			// For {"HEART":7,"COIN":20} this gives 7 rubies, 0 hearts and 20 coins; version is
			// only replaced when the data contains it.
			if (jsonObject.has(WalletType.RUBY.toString())) {
				rubies = jsonObject.getInt(WalletType.RUBY.toString());
			} else {
                // carteira sem RUBY: o total de hearts passa para rubies e hearts e zerado
                log(String.format(Locale.getDefault(), "WALLET converting %s HEART to RUBY", hearts));
                rubies = hearts;
                hearts = 0;
			}

			if (jsonObject.has(VERSION))
			    version = jsonObject.getLong(VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		log( "WALLET RUBY: " + rubies );
		log( "WALLET HEART: " + hearts );
		log( "WALLET COIN: " + coins );
	}
	
	/**
	 * Returns true only when the stored wallet has all four keys and its version equals
	 * newVersion, after copying the stored counts into memory. When the version differs,
	 * newVersion is adopted into the version field and the counts are left alone. A missing key or
	 * unreadable data returns false and changes nothing.
	 */
	private boolean verifyShouldUseLocalWallet(long newVersion) {
		String savedJsonString = this.currencyEncryption.getUnencryptedData(playerId);
		if (savedJsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(savedJsonString);
				int hearts = jsonObject.getInt(WalletType.HEART.toString());
				int coins = jsonObject.getInt(WalletType.COIN.toString());
				int rubies = jsonObject.getInt(WalletType.RUBY.toString());
				long localVersion = jsonObject.getLong(VERSION);
				
				if (newVersion == localVersion) {
					this.hearts = hearts;
					this.coins = coins;
					this.rubies = rubies;
					return true;
				} else {
					version = newVersion;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	private void registerSpiadReceiver()
	{
		SpiadManager.createInstance(appContext);
		SpiadManager.instance().registerSpiadReceiver(new SpiadResponseReceiver() {
			@Override
			public void onSpiadDataResponse(SpiadObject response, String currentLocalVersion)
			{
				log("onSpiadDataResponse(");
				log("response: " + response);
				log("currentLocalVersion: " + currentLocalVersion);

				// A null version counts as 0; a non-numeric string makes Integer.valueOf throw
				// NumberFormatException.
				int localVersion = (currentLocalVersion != null) ? Integer.valueOf(currentLocalVersion) : 0;
				
				/*
				 * Versao 1 indica migracao da wallet de visitante: salva o visitante com valores zerados
				 * e depois volta a salvar a carteira do jogador atual. */
				if (response.getVersion() == 1) {
					// The current player's state is stashed, VISITOR is saved with zeros, and then
					// the stashed state is restored and saved. If the current player is VISITOR,
					// that second save overwrites the zeros with the restored counts.
					synchronized (WalletManager.this) {
					log("VISITOR account migrating... Local VISITOR storage will be saved with zero values...");
					
					String tempPlayerId = WalletManager.this.playerId;
					int tempHearts = WalletManager.this.hearts;
					int tempCoins = WalletManager.this.coins;
					int tempRubies = WalletManager.this.rubies;

					WalletManager.this.playerId = VISITOR;
					WalletManager.this.hearts = 0;
					WalletManager.this.coins = 0;
					WalletManager.this.rubies = 0;
					saveWallet();
					
					WalletManager.this.playerId = tempPlayerId;
					WalletManager.this.hearts = tempHearts;
					WalletManager.this.coins = tempCoins;
					WalletManager.this.rubies = tempRubies;
					saveWallet();
					}
				}
				
				// Example with local version "4": a response version of 5 is the expected next one
				// and only runs the version check below. Any other value, say 7, loads the remote
				// data unless the stored wallet is already at 7, and the listener is notified
				// either way.
				if(response.getVersion() != localVersion + 1)
				{
					synchronized(WalletManager.this)
					{
						log("SPIAD version is different from localVersion!!!");
						if (!verifyShouldUseLocalWallet(response.getVersion())) {
							loadWalletFromData(response.getData());
							
							// Atualiza a versao com a da carteira remota carregada
							version = response.getVersion();
							saveWallet();
						}
						
						if (listener != null) {
							listener.onWalletUpdated();
						}
					}
				} else {
					/* Usa a carteira local se a versao confere; senao apenas adota a versao remota */
					synchronized (WalletManager.this) {
						// The result is ignored. On a match the stored counts are copied in;
						// otherwise only the version changes, and nothing is saved here.
						verifyShouldUseLocalWallet(response.getVersion());
					}
				}
			}

			@Override
			public void onSpiadRequestFailed()
			{
			}

			@Override
			public JSONObject spiadRequestingData()
			{
				// The counts sent to Spiad carry no version key.
				return createWalletJsonObject(false);
			}
		});
	}
}
