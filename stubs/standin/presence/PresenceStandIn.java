/*
 * Stand-in for the presence service that com.lormeren.onlineservice.OnlineService talks to: one
 * plain TCP server on this machine, built on netty 4.1, keeping everything in memory. Same framing
 * as the client: each message is a varint32 length followed by one Protocol.CommandDescriptor,
 * both ways. It answers from the requests; it rebuilds no back end.
 *
 * - AUTH: a non-empty authToken names the user (the same token is the same user again); the answer
 *   is AUTH_RESPONSE{userInfo, friends that are online now, idleTime}. An empty token is refused by
 *   closing the connection without an answer (the client reports the connection lost). A second
 *   connection with the same token takes the user over; the first one is closed.
 * - Each authenticated connection gets a new channel id. On connect the user is AVAILABLE and its
 *   online friends get FRIEND_ONLINE{user}; when it closes they get FRIEND_OFFLINE{channelId}.
 * - STATUS_UPDATE: the status is kept for the user and sent on to its online friends.
 * - MATCH_TICKET_INFO: kept (matchTicketInfos()) and sent on to the user of dstChannelId if that
 *   user is connected, with srcChannelId the sender's channel. The protocol carries no answer to an
 *   invitation: the invited player accepts by joining the ticket room on the game server, and
 *   declines on the device only; any MATCH_TICKET_INFO sent back is forwarded the same way.
 * - PING is answered with PING.
 * Friends: a Facebook token of the Facebook stand-in's form (standin.SignInToken) names the user's
 * Facebook id and Facebook friends, as Graph would answer for it: users whose Facebook ids are in
 * each other's friend lists are friends. Tests can also make two users friends (befriend) and let
 * stand-in friends (no connection of their own) come online, change status, go offline and invite.
 * Run alone: java standin.presence.PresenceStandIn [port] (9934, as res/values/settings.xml says).
 */
package standin.presence;

import com.lormeren.onlineservice.model.Protocol;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.SignInToken;

public class PresenceStandIn {

	public static final int DEFAULT_PORT = 9934;
	/** Seconds of silence after which the client pings (AuthResponse.idleTime). */
	public static final int IDLE_TIME_SECONDS = 30;

	/** A user of the service: one auth token, or a stand-in friend made by a test. */
	private static final class User {
		final long id;
		String facebookId = "";
		Set<String> facebookFriendIds = new HashSet<>();
		String game = "";
		Protocol.Status status = Protocol.Status.AVAILABLE;
		boolean online;
		/** Channel id of the current session (0 while offline). */
		int channelId;
		/** The connection; null while offline and for a stand-in friend. */
		Channel channel;
		final Set<Long> friends = new LinkedHashSet<>();

		User(long id) {
			this.id = id;
		}
	}

	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, User> byToken = new HashMap<>();
	private final List<Protocol.MatchTicketInfo> matchTicketInfos = new ArrayList<>();
	private long nextUserId = 1;
	private int nextChannelId = 1;

	private final NioEventLoopGroup bossGroup;
	private final NioEventLoopGroup workerGroup;
	private final Channel serverChannel;

	private PresenceStandIn(int port) throws InterruptedException {
		bossGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("presence-stand-in-boss", true));
		workerGroup = new NioEventLoopGroup(0, new DefaultThreadFactory("presence-stand-in", true));
		ServerBootstrap bootstrap = new ServerBootstrap()
				.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
						ch.pipeline().addLast("protobufEncoder", new ProtobufEncoder());
						ch.pipeline().addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
						ch.pipeline().addLast("protobufDecoder", new ProtobufDecoder(Protocol.CommandDescriptor.getDefaultInstance()));
						ch.pipeline().addLast("handler", new SessionHandler());
					}
				});
		try {
			serverChannel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
		} catch (InterruptedException | RuntimeException e) {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			throw e;
		}
	}

	/** Starts the server on the port (0 = any free port). */
	public static PresenceStandIn start(int port) {
		try {
			return new PresenceStandIn(port);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return ((InetSocketAddress) serverChannel.localAddress()).getPort();
	}

	public void stop() {
		serverChannel.close().syncUninterruptibly();
		workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}

	public static void main(String[] args) {
		PresenceStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Presence stand-in listening on localhost:" + standIn.port());
		standIn.serverChannel.closeFuture().syncUninterruptibly();
	}

	// ---- hooks for tests ----

	/** Ids of the users with an authenticated connection now. */
	public synchronized List<Long> connectedUsers() {
		List<Long> ids = new ArrayList<>();
		for (User user : users.values()) {
			if (user.channel != null) {
				ids.add(user.id);
			}
		}
		return ids;
	}

	/** The user id this auth token has (given now if the token is new). */
	public synchronized long userId(String authToken) {
		return userForToken(authToken).id;
	}

	/** Makes two users friends; when both are online each is told the other came online. */
	public synchronized void befriend(long userIdA, long userIdB) {
		befriend(users.get(userIdA), users.get(userIdB));
	}

	/**
	 * A friend of the user with this Facebook id comes online (a stand-in friend without a
	 * connection of its own is made if the user has no such friend). Returns the friend's id.
	 */
	public synchronized long friendOnline(long ofUserId, String facebookId) {
		User of = users.get(ofUserId);
		if (of == null) {
			throw new IllegalArgumentException("no user " + ofUserId);
		}
		User friend = null;
		for (long id : of.friends) {
			if (users.get(id).facebookId.equals(facebookId)) {
				friend = users.get(id);
				break;
			}
		}
		if (friend == null) {
			friend = newUser();
			friend.facebookId = facebookId;
			befriend(of, friend);
		}
		if (!friend.online) {
			comeOnline(friend);
		}
		return friend.id;
	}

	/** The status the user last set (AVAILABLE on connect); null for an unknown user. */
	public synchronized Protocol.Status status(long userId) {
		User user = users.get(userId);
		return user != null ? user.status : null;
	}

	/** The user's status changes as if it sent STATUS_UPDATE; its online friends are told. */
	public synchronized void setStatus(long userId, Protocol.Status status) {
		updateStatus(users.get(userId), status);
	}

	/** The user goes offline (a connection is closed); its online friends get FRIEND_OFFLINE. */
	public synchronized void goOffline(long userId) {
		User user = users.get(userId);
		if (user != null && user.online) {
			goOffline(user);
		}
	}

	/**
	 * Pushes a match ticket invitation to a connected user as if its friend with this Facebook id
	 * sent it (the friend comes online first if needed, see friendOnline). Returns the sender's
	 * user id, or -1 when the user is not connected.
	 */
	public synchronized long sendInvitation(long toUserId, String fromFacebookId, String gameType, String ticket) {
		User to = users.get(toUserId);
		if (to == null || to.channel == null) {
			return -1;
		}
		User from = users.get(friendOnline(toUserId, fromFacebookId));
		Protocol.MatchTicketInfo.Builder info = Protocol.MatchTicketInfo.newBuilder()
				.setSrcChannelId(from.channelId)
				.setDstChannelId(to.channelId)
				.addDataItems(Protocol.DataItem.newBuilder().setKey("gameType").setValue(gameType))
				.setMatchTicket(ticket);
		send(to, Protocol.CommandDescriptor.newBuilder()
				.setCommandName(Protocol.CommandName.MATCH_TICKET_INFO).setMatchTicketInfo(info).build());
		return from.id;
	}

	/** Every MATCH_TICKET_INFO the clients sent, in order (srcChannelId is the sender's channel). */
	public synchronized List<Protocol.MatchTicketInfo> matchTicketInfos() {
		return new ArrayList<>(matchTicketInfos);
	}

	// ---- the service ----

	/** One per connection: reads the commands of one client. */
	private final class SessionHandler extends SimpleChannelInboundHandler<Protocol.CommandDescriptor> {
		private User user;

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Protocol.CommandDescriptor command) {
			synchronized (PresenceStandIn.this) {
				if (user != null && user.channel != ctx.channel()) {
					// Taken over by a newer connection with the same token.
					user = null;
				}
				switch (command.getCommandName()) {
					case AUTH:
						// Once authenticated, a connection stays that user's: it is answered again.
						if (user == null) {
							user = authenticate(ctx.channel(), command.getAuth());
						} else {
							ctx.writeAndFlush(authResponse(user));
						}
						break;
					case PING:
						ctx.writeAndFlush(Protocol.CommandDescriptor.newBuilder()
								.setCommandName(Protocol.CommandName.PING).build());
						break;
					case STATUS_UPDATE:
						if (user != null) {
							updateStatus(user, command.getStatusUpdate().getStatus());
						}
						break;
					case MATCH_TICKET_INFO:
						if (user != null) {
							forwardMatchTicketInfo(user, command.getMatchTicketInfo());
						}
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			synchronized (PresenceStandIn.this) {
				if (user != null && user.channel == ctx.channel()) {
					goOffline(user);
				}
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}

	private User authenticate(Channel channel, Protocol.Auth auth) {
		if (auth.getAuthToken().isEmpty()) {
			channel.close();
			return null;
		}
		User user = userForToken(auth.getAuthToken());
		if (user.online) {
			goOffline(user);
		}
		Map<String, String> account = SignInToken.read("facebook", auth.getFacebookToken());
		if (account != null) {
			user.facebookId = account.get("id");
			user.facebookFriendIds = new HashSet<>(SignInToken.friends(account, "friends").keySet());
			user.facebookFriendIds.addAll(SignInToken.friends(account, "invitable").keySet());
			for (User other : users.values()) {
				if (other != user && !other.facebookId.isEmpty() && (user.facebookFriendIds.contains(other.facebookId)
						|| other.facebookFriendIds.contains(user.facebookId))) {
					user.friends.add(other.id);
					other.friends.add(user.id);
				}
			}
		}
		user.game = auth.getApplicationName();
		user.status = Protocol.Status.AVAILABLE;
		user.channel = channel;
		comeOnline(user);
		channel.writeAndFlush(authResponse(user));
		return user;
	}

	private Protocol.CommandDescriptor authResponse(User user) {
		Protocol.AuthResponse.Builder response = Protocol.AuthResponse.newBuilder()
				.setUserInfo(userInfo(user))
				.setIdleTime(IDLE_TIME_SECONDS);
		for (long id : user.friends) {
			User friend = users.get(id);
			if (friend.online) {
				response.addFriends(userInfo(friend));
			}
		}
		return Protocol.CommandDescriptor.newBuilder()
				.setCommandName(Protocol.CommandName.AUTH_RESPONSE).setAuthResponse(response).build();
	}

	/** A new session (new channel id); the user's online friends are told. */
	private void comeOnline(User user) {
		user.online = true;
		user.channelId = nextChannelId++;
		Protocol.CommandDescriptor online = Protocol.CommandDescriptor.newBuilder()
				.setCommandName(Protocol.CommandName.FRIEND_ONLINE)
				.setFriendOnline(Protocol.FriendOnline.newBuilder().setUser(userInfo(user))).build();
		for (long id : user.friends) {
			send(users.get(id), online);
		}
	}

	private void goOffline(User user) {
		Protocol.CommandDescriptor offline = Protocol.CommandDescriptor.newBuilder()
				.setCommandName(Protocol.CommandName.FRIEND_OFFLINE)
				.setFriendOffline(Protocol.FriendOffline.newBuilder().setChannelId(user.channelId)).build();
		Channel channel = user.channel;
		user.online = false;
		user.channel = null;
		user.channelId = 0;
		for (long id : user.friends) {
			send(users.get(id), offline);
		}
		if (channel != null) {
			channel.close();
		}
	}

	private void updateStatus(User user, Protocol.Status status) {
		if (user == null) {
			return;
		}
		user.status = status;
		if (!user.online) {
			return;
		}
		Protocol.CommandDescriptor update = Protocol.CommandDescriptor.newBuilder()
				.setCommandName(Protocol.CommandName.STATUS_UPDATE)
				.setStatusUpdate(Protocol.StatusUpdate.newBuilder().setSrcChannelId(user.channelId).setStatus(status)).build();
		for (long id : user.friends) {
			send(users.get(id), update);
		}
	}

	private void forwardMatchTicketInfo(User sender, Protocol.MatchTicketInfo info) {
		Protocol.MatchTicketInfo forwarded = info.toBuilder().setSrcChannelId(sender.channelId).build();
		matchTicketInfos.add(forwarded);
		for (User user : users.values()) {
			if (user.online && user.channelId == info.getDstChannelId()) {
				send(user, Protocol.CommandDescriptor.newBuilder()
						.setCommandName(Protocol.CommandName.MATCH_TICKET_INFO).setMatchTicketInfo(forwarded).build());
				break;
			}
		}
	}

	private void befriend(User a, User b) {
		if (a == null || b == null || a == b || a.friends.contains(b.id)) {
			return;
		}
		a.friends.add(b.id);
		b.friends.add(a.id);
		if (a.online && b.online) {
			send(a, Protocol.CommandDescriptor.newBuilder().setCommandName(Protocol.CommandName.FRIEND_ONLINE)
					.setFriendOnline(Protocol.FriendOnline.newBuilder().setUser(userInfo(b))).build());
			send(b, Protocol.CommandDescriptor.newBuilder().setCommandName(Protocol.CommandName.FRIEND_ONLINE)
					.setFriendOnline(Protocol.FriendOnline.newBuilder().setUser(userInfo(a))).build());
		}
	}

	/** Sends to the user's connection, if it has one and is online. */
	private static void send(User user, Protocol.CommandDescriptor command) {
		if (user != null && user.online && user.channel != null) {
			user.channel.writeAndFlush(command);
		}
	}

	private User userForToken(String authToken) {
		User user = byToken.get(authToken);
		if (user == null) {
			user = newUser();
			byToken.put(authToken, user);
		}
		return user;
	}

	private User newUser() {
		User user = new User(nextUserId++);
		users.put(user.id, user);
		return user;
	}

	private static Protocol.UserInfo userInfo(User user) {
		return Protocol.UserInfo.newBuilder()
				.setChannelId(user.channelId)
				.setUserId(user.id)
				.setFacebookId(user.facebookId)
				.setStatus(user.status)
				.setGameInfo(Protocol.GameInfo.newBuilder().setGame(user.game))
				.build();
	}
}
