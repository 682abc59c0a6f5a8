/*
 * Connects the activity to a RealTimeClient for two-player matches with a friend; sign-in,
 * invitations, room connection, peer departure and messages all arrive as Listener callbacks.
 * Outgoing messages come from message(): a 4-byte api code followed by a protobuf body. Incoming
 * ones are queued by GoogleGameService and drained in tick(), which splits off the code and pushes
 * a NetConnect.ResponseMessage onto Main.app.google_response_stack. When the room connects, the
 * host builds one opening match response for both players. A peer's departure is turned into a 104
 * message, so the game handles it on the same path as any other message.
 */
package com.zenvonia.realmultiplayer;

import android.view.View;
import android.widget.TextView;

import com.brirenix.pool.Main;
import com.brirenix.pool.R;
import com.brirenix.pool.rules.Time8Ball1P;
import com.google.android.gms.games.RealTimeClient;
import com.google.protobuf.MessageLite;
import com.zentelio.model.ItemManager;
import com.zentelio.net.NetConnect;
import com.zentelio.net.NetManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.Var;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Google Play Games real-time play with friends, through the games service's stand-in. A message
 * between the peers is the api code (4 bytes) and the response the other side would get from the
 * server; they reach the game through GoogleGameService.messageDatas and Main.google_response_stack.
 */
public class BaseRealTimeGameActivity extends BaseActivity implements RealTimeClient.Listener
{
	protected View invitation_popup;
	public boolean hasGooglePlayServices = false;
	String mIncomingInvitationId;
	Map<String, String> mParticipantIDs2name = new HashMap<String, String>();
	private RealTimeClient client;
	/**
	 * Set when the peer's leave has been handed to the game; the room is left on the next tick.
	 */
	private boolean room_over;

	public boolean isGoogleClientConnected()
	{
		// client is null until signIn runs, so this returns false before the first sign-in instead
		// of throwing.
		return client != null && client.isSignedIn();
	}

	public void signIn(boolean interactive)
	{
		// Each call builds a new client; the interactive argument is not read here.
		client = new RealTimeClient(this);
		client.signIn();
	}

	public void inviteFriends()
	{
		// inviteFriends, acceptInviteToRoom, leaveRoom and sendReliableMessage use client
		// directly, so signIn must have run before any of them.
		client.invite();
		ToastUtils.showText("Invitation sent", 2);
	}

	public void acceptInviteToRoom(String invitationId)
	{
		client.accept(invitationId);
		// Clearing the id makes a later showInvitations report "No invitations" instead of
		// offering the same invitation again.
		mIncomingInvitationId = null;
	}

	/**
	 * The stand-in has no inbox: the last invitation comes up again.
	 */
	public void showInvitations()
	{
		if (mIncomingInvitationId == null)
		{
			ToastUtils.showText("No invitations", 2);
			return;
		}
		// Both listeners are set again on each show. Accept goes through
		// GoogleGameService.acceptInviteToRoom, not this activity's method of the same name.
		invitation_popup.findViewById(R.id.invitation_accept).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				invitation_popup.setVisibility(View.GONE);
				GoogleGameService.acceptInviteToRoom();
			}
		});
		invitation_popup.findViewById(R.id.invitation_decline).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				invitation_popup.setVisibility(View.GONE);
			}
		});
		invitation_popup.setVisibility(View.VISIBLE);
	}

	public void leaveRoom()
	{
		client.leaveRoom();
		// The flag drops at once, so an onPeerLeft after this takes the "no longer open" branch.
		NetManager.isGooglePlusPlaying = false;
	}

	public void sendReliableMessage(int api, MessageLite response)
	{
		client.sendReliableMessage(message(api, response));
	}

	private static byte[] message(int api, MessageLite response)
	{
		byte[] content = response.toByteArray();
		// ByteBuffer writes big-endian by default, so api 102 with a 10-byte body gives 14 bytes:
		// 00 00 00 66, then the body.
		return ByteBuffer.allocate(4 + content.length).putInt(api).put(content).array();
	}

	@Override
	public void tick(long timeSpan)
	{
		super.tick(timeSpan);
		// room_over is set while draining below and acted on at the next tick. The leave message
		// is therefore already on the response stack before leaveRoom clears isGooglePlusPlaying.
		if (room_over)
		{
			room_over = false;
			leaveRoom();
		}
		byte[] data;
		while ((data = GoogleGameService.messageDatas.poll()) != null)
		{
			// Every message must hold at least the 4-byte code; the body is the rest and may be
			// empty.
			int api = ByteBuffer.wrap(data).getInt();
			Main.app.google_response_stack.add(new NetConnect.ResponseMessage(api, Arrays.copyOfRange(data, 4, data.length)));
			// An api 104 message, which is what onPeerLeft builds, marks the room to be left on
			// the next tick.
			room_over |= api == 104;
		}
	}

	@Override
	public void onDestroy()
	{
		// client is still null if signIn was never called.
		if (client != null)
		{
			client.close();
		}
		super.onDestroy();
	}

	public void onSignedIn(String playerId, final String name)
	{
		Main.app.postRunnable(new Runnable()
		{
			public void run()
			{
				Main.google_logined = true;
				ItemManager.getInstance().googlePlayProfileName = name;
				// This flag lets a sign-in started for inviting continue to the invitation stage
				// once it succeeds. It is reset first, so a later sign-in does not jump there
				// again.
				if (GoogleGameService.shouldGotoInviteStage)
				{
					GoogleGameService.shouldGotoInviteStage = false;
					Main.app.gotoInvitationStage();
				}
			}
		});
	}

	public void onSignInFailed()
	{
		ToastUtils.showText("Google sign-in failed", 2);
	}

	public void onInvitationReceived(final String invitationId, final String inviterName)
	{
		// The popup's views are changed inside runOnUiThread, since Android views may only be
		// touched on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mIncomingInvitationId = invitationId;
				((TextView) invitation_popup.findViewById(R.id.invitation_inviter)).setText(inviterName + " invites you to a game");
				showInvitations();
			}
		});
	}

	/**
	 * The host deals: the same rack for both, and the first shot to one of them.
	 */
	public void onRoomConnected(final boolean host, final String peerId, final String peerName)
	{
		Main.app.postRunnable(new Runnable()
		{
			public void run()
			{
				mParticipantIDs2name.put(peerId, peerName);
				ItemManager.getInstance().setOppoInfo(PoolProto.CCPlayer.newBuilder().setUserId(peerId).setUserName(peerName).build());
				Main.app.contest_type = Var.CONTEST_NONE;
				NetManager.isGooglePlusPlaying = true;
				if (host)
				{
					// Only the host builds this response. pos holds x,y pairs, so ball i sits at
					// pos[2i], pos[2i+1] for all 16 balls, and both players get the same rack.
					PoolProto.CCMatchResponse.Builder match = PoolProto.CCMatchResponse.newBuilder()
							.setStatus(PoolProto.CCStatus.newBuilder().setStatus(Var.STATUS_OK)).setInitState(1).setInitCamp(0);
					float[] pos = Time8Ball1P.generateBallPos();
					for (int i = 0; i < 16; i++)
					{
						match.addBallPos(PoolProto.CCBall.newBuilder().setId(i).setX(pos[i * 2]).setY(pos[i * 2 + 1]).setIsAvailable(true));
					}
					// The peer is sent !first and this side keeps first, so exactly one of the two
					// starts. Reusing the builder works because setIsFirst overwrites the field
					// before the second build. The local copy goes straight onto the response
					// stack, as if it had been received.
					boolean first = new Random().nextBoolean();
					sendReliableMessage(102, match.setIsFirst(!first).build());
					Main.app.google_response_stack.add(new NetConnect.ResponseMessage(102, match.setIsFirst(first).build().toByteArray()));
				}
			}
		});
	}

	public void onRealTimeMessageReceived(byte[] data)
	{
		GoogleGameService.onRealTimeMessageReceived(data);
	}

	/**
	 * A peer gone in a game loses it, as if it had left.
	 */
	public void onPeerLeft()
	{
		// While no game is running, a departing peer only means the invitation has lapsed.
		if (!NetManager.isGooglePlusPlaying)
		{
			ToastUtils.showText("The invitation is no longer open", 2);
			return;
		}
		// Builds a leave response of type LEAVE_LOST_CONNECTION and feeds it into the incoming
		// path. tick then queues it for the game and leaves the room, just as when the peer sends
		// 104 itself.
		GoogleGameService.onRealTimeMessageReceived(message(104, PoolProto.CCLeaveRoomResponse.newBuilder()
				.setStatus(PoolProto.CCStatus.newBuilder().setStatus(Var.STATUS_OK)).setType(Var.LEAVE_LOST_CONNECTION).build()));
	}
}
