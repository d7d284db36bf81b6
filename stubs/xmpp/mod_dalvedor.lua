-- Stands in for the school's own Openfire plugin ("dalvedor") behind the app's chat, as a Prosody
-- module. Prosody does the standard XMPP work; this module does what the plugin did for the client
-- in com.dalvedor.chat (protocol: notes/chat.md section 2):
--  * the teachers' groups: a store of the rooms with their admin and members, kept in step with the
--    MUC rooms, and the custom IQs jxb:muc:info, custom:create:proccess, room:member:manager,
--    custom:room:manager and com:douwong:load:room:member, with the pushes the client waits for
--    (jxb:muc:info to members who gain a room, delete:room:info to those who lose one);
--  * offline:message:handler (offline message counts of bound accounts);
--  * the chat:server:time stamp on every message, the user:nickname:name extension on subscribe,
--    and receipts (douwong:xmpp:reply) for group messages and for messages stored offline;
--  * XEP-0013 fetch/purge, which the client runs before it sends its presence;
--  * the legacy forms Smack 3.2.1 reads: code="409" on a conflict error, a bare <conflict/> stream
--    error, jabber:x:delay beside urn:xmpp:delay, and an id on every message.
-- Loaded on the VirtualHost (everything) and on the MUC component (group receipts).

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local json = require "util.json";
local datetime = require "util.datetime";
local filters = require "util.filters";
local new_id = require "util.id".medium;
local now = require "util.time".now;
local nodeprep = require "util.encodings".stringprep.nodeprep;

local xmlns_time = "chat:server:time";
local xmlns_reply = "douwong:xmpp:reply";

-- Epoch milliseconds, the form the client parses (Long.parseLong).
local function now_ms()
	return string.format("%.0f", now() * 1000);
end

if module:get_host_type() == "component" then
	-- Receipt for a group message the room has accepted: the sender's client marks it as sent
	-- when a message with id "reply" comes from the room (nobody else acks group messages). It
	-- carries an empty body: Smack 3.2.1's room listener passes only group messages with a body.
	module:hook("muc-occupant-groupchat", function (event)
		local stanza = event.stanza;
		if not stanza:get_child("body") then return; end
		local stamp = stanza:get_child("time", xmlns_time);
		module:send(st.message({ id = "reply", type = "groupchat", from = event.room.jid, to = event.from })
			:tag("body"):up()
			:tag("reply", { xmlns = xmlns_reply, id = stanza.attr.id }):up()
			:tag("time", { xmlns = xmlns_time, value = stamp and stamp.attr.value or now_ms() }):up());
	end, -10);
	return;
end

local hosts = prosody.hosts;
local host = module.host;
local muc_host = module:get_option_string("dalvedor_muc_host", "conference." .. host);

local xmlns_muc_info = "jxb:muc:info";
local xmlns_create = "custom:create:proccess";
local xmlns_member = "room:member:manager";
local xmlns_leave = "custom:room:manager";
local xmlns_load = "com:douwong:load:room:member";
local xmlns_bind_offline = "offline:message:handler";
local xmlns_notice = "delete:room:info";
local xmlns_nick = "user:nickname:name";
local xmlns_offline = "http://jabber.org/protocol/offline";

-- Per user: name, schoolcode, schoolname, teacher (from jxb:muc:info), logout (epoch ms).
local user_store = module:open_store("dalvedor_users");
local account_details = module:open_store("account_details"); -- mod_register's, holds "name"
local offline_store = module:open_store("offline", "archive"); -- mod_offline's

-- The groups, one record: rooms[node] = { name, school, admin, created, members = { [userid] = name } }.
local group_store = module:open_store("dalvedor_groups");
local groups = group_store:get("groups") or { next_id = 10001, rooms = {} };

local function save_groups()
	return group_store:set("groups", groups);
end

-- "20160001", "20160001@127.0.0.1" or a full JID: the user id (the account's node).
local function userid(s)
	if type(s) ~= "string" then return nil; end
	if s:find("@", 1, true) then s = jid_split(s); end
	return s and nodeprep(s);
end

local function display_name(username)
	local profile = user_store:get(username);
	if profile and profile.name then return profile.name; end
	local details = account_details:get(username);
	return details and details.name or username;
end

-- The time the client asks group history from: the user's last logout, or before the first one,
-- the registration.
local function logout_time(username)
	local profile = user_store:get(username);
	if profile and profile.logout then return profile.logout; end
	local details = account_details:get(username);
	if details and details.registered then return string.format("%.0f", details.registered * 1000); end
	return "0";
end

-- [{"id":"20160002","name":"..."}, ...] as sent by create and member management: { [userid] = name }.
local function parse_members(text)
	local list = text and json.decode(text);
	if type(list) ~= "table" then return nil; end
	local members = {};
	for _, item in ipairs(list) do
		local id = type(item) == "table" and userid(item.id);
		if not id then return nil; end
		members[id] = type(item.name) == "string" and item.name or id;
	end
	return members;
end

local function find_group(room_jid)
	local node, room_host = jid_split(room_jid);
	if not node or room_host ~= muc_host then return nil; end
	return node, groups.rooms[node];
end

local function sorted_keys(t)
	local keys = {};
	for k in pairs(t) do keys[#keys + 1] = k; end
	table.sort(keys);
	return keys;
end

-- Creates the MUC room if needed and makes its settings and affiliations match the group. Every
-- member, the admin too, is a plain member of the room: the admin's rights are in this module, the
-- client never manages the room itself, and with no moderator no one gets affiliation notices.
local function sync_room(node, group)
	local muc = hosts[muc_host] and hosts[muc_host].modules.muc;
	if not muc then
		module:log("error", "MUC component %s is not loaded", muc_host);
		return nil;
	end
	local room_jid = node .. "@" .. muc_host;
	local room = muc.get_room_from_jid(room_jid) or muc.create_room(room_jid);
	if not room then return nil; end
	room:set_name(group.name);
	room:set_persistent(true);
	room:set_members_only(true);
	room:set_public(false);
	local affiliated = {};
	for jid in room:each_affiliation() do affiliated[#affiliated + 1] = jid; end
	for _, jid in ipairs(affiliated) do
		local member, member_host = jid_split(jid);
		if not (member_host == host and group.members[member]) then
			room:set_affiliation(true, jid, "none"); -- in a members-only room this also kicks
		end
	end
	for id in pairs(group.members) do
		local jid = id .. "@" .. host;
		if room:get_affiliation(jid) ~= "member" then
			room:set_affiliation(true, jid, "member");
		end
	end
	room:save(true);
	return room;
end

local function copy_group(group, members)
	return { name = group.name, school = group.school, admin = group.admin, created = group.created,
		members = members };
end

-- The user's rooms, as the reply to jxb:muc:info and as its push.
local function muc_info(username)
	local query = st.stanza("query", { xmlns = xmlns_muc_info });
	local nodes = {};
	for node, group in pairs(groups.rooms) do
		if group.members[username] then nodes[#nodes + 1] = node; end
	end
	table.sort(nodes, function (a, b)
		local ga, gb = groups.rooms[a], groups.rooms[b];
		if ga.created ~= gb.created then return tonumber(ga.created) < tonumber(gb.created); end
		return a < b;
	end);
	for _, node in ipairs(nodes) do
		query:text_tag("room", node .. "@" .. muc_host, { account = username, roomname = groups.rooms[node].name });
	end
	query:text_tag("time", logout_time(username));
	return query;
end

local function room_notice(node, group, kind)
	return st.stanza("notice", { xmlns = xmlns_notice })
		:tag("room", { roomid = node .. "@" .. muc_host, name = group.name, type = kind }):up();
end

local function result(name, xmlns, value)
	return st.stanza(name, { xmlns = xmlns }):text_tag("result", value);
end

-- Sends an unsolicited IQ to each connected session of the user.
local function push(username, payload)
	local user = hosts[host].sessions[username];
	if not user then return; end
	for _, session in pairs(user.sessions) do
		if session.full_jid then
			module:send(st.iq({ type = "set", id = new_id(), from = host, to = session.full_jid }):add_child(payload));
		end
	end
end

-- jxb:muc:info: the user tells who they are; the answer lists their rooms and last logout time.
module:hook("iq/self/" .. xmlns_muc_info .. ":query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local profile = user_store:get(origin.username) or {};
	local name = query:get_child_text("username");
	if name and name ~= "" then profile.name = name; end
	profile.schoolcode = query:get_child_text("schoolcode") or profile.schoolcode;
	profile.schoolname = query:get_child_text("schoolname") or profile.schoolname;
	profile.teacher = query:get_child_text("teacher") == "true";
	user_store:set(origin.username, profile);
	origin.send(st.reply(stanza):add_child(muc_info(origin.username)));
	return true;
end);

-- custom:create:proccess: a teacher creates a group. "waiting" answers the request, "success" or
-- "fail" follows once the room exists; the members get their new room list.
module:hook("iq/self/" .. xmlns_create .. ":status", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local admin = origin.username;
	local profile = user_store:get(admin);
	local roomname = query:get_child_text("roomname");
	local members = parse_members(query:get_child_text("members"));
	if not (profile and profile.teacher) or not roomname or roomname == "" or not members or next(members) == nil then
		origin.send(st.reply(stanza):add_child(result("status", xmlns_create, "fail")));
		return true;
	end
	origin.send(st.reply(stanza):add_child(result("status", xmlns_create, "waiting")));

	local adminname = query:get_child_text("adminname");
	members[admin] = adminname and adminname ~= "" and adminname or display_name(admin);
	local node = "g" .. groups.next_id;
	local group = { name = roomname, school = query:get_child_text("schoolcode"), admin = admin,
		created = now_ms(), members = members };
	if not sync_room(node, group) then
		push(admin, result("status", xmlns_create, "fail"));
		return true;
	end
	groups.next_id = groups.next_id + 1;
	groups.rooms[node] = group;
	save_groups();
	module:log("info", "Group %s (%s) created by %s", node, roomname, admin);
	push(admin, result("status", xmlns_create, "success"));
	for id in pairs(members) do push(id, muc_info(id)); end
	return true;
end);

-- room:member:manager: any member adds members; the admin removes them (never himself).
module:hook("iq/self/" .. xmlns_member .. ":manager", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local actor = origin.username;
	local node, group = find_group(query:get_child_text("roomid"));
	local kind = query:get_child_text("type");
	local listed = parse_members(query:get_child_text("members"));
	local function answer(value)
		origin.send(st.reply(stanza):add_child(result("manager", xmlns_member, value)));
		return true;
	end
	if not group or not listed or not group.members[actor] then return answer("fail"); end

	local members, changed = {}, {};
	for id, name in pairs(group.members) do members[id] = name; end
	if kind == "add" then
		for id, name in pairs(listed) do
			if not members[id] then members[id] = name; changed[#changed + 1] = id; end
		end
	elseif kind == "delete" and actor == group.admin then
		for id in pairs(listed) do
			if id ~= group.admin and members[id] then members[id] = nil; changed[#changed + 1] = id; end
		end
	else
		return answer("fail");
	end
	if not sync_room(node, copy_group(group, members)) then return answer("fail"); end
	group.members = members;
	save_groups();
	answer("success");
	for _, id in ipairs(changed) do
		if kind == "add" then
			push(id, muc_info(id));
		else
			push(id, room_notice(node, group, "delete"));
		end
	end
	return true;
end);

-- custom:room:manager: a member leaves (role "members"); the admin dissolves (role "admin"), and
-- every other member is told with type "destory" (the client's spelling).
module:hook("iq/self/" .. xmlns_leave .. ":manager", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local actor = origin.username;
	local node, group = find_group(query:get_child_text("roomid"));
	local role = query:get_child_text("role");
	local function answer(value)
		origin.send(st.reply(stanza):add_child(result("manager", xmlns_leave, value)));
		return true;
	end
	if not group or not group.members[actor] then return answer("fail"); end

	if role == "admin" and actor == group.admin then
		local muc = hosts[muc_host] and hosts[muc_host].modules.muc;
		local room = muc and muc.get_room_from_jid(node .. "@" .. muc_host);
		if room then room:destroy(); end
		groups.rooms[node] = nil;
		save_groups();
		module:log("info", "Group %s dissolved by %s", node, actor);
		answer("success");
		for id in pairs(group.members) do
			if id ~= actor then push(id, room_notice(node, group, "destory")); end
		end
	elseif role == "members" and actor ~= group.admin then
		local members = {};
		for id, name in pairs(group.members) do
			if id ~= actor then members[id] = name; end
		end
		if not sync_room(node, copy_group(group, members)) then return answer("fail"); end
		group.members = members;
		save_groups();
		answer("success");
	else
		answer("fail");
	end
	return true;
end);

-- com:douwong:load:room:member: the members of a room, the admin with role 2, the others 1.
module:hook("iq/self/" .. xmlns_load .. ":load", function (event)
	local origin, stanza = event.origin, event.stanza;
	local node, group = find_group(stanza.tags[1]:get_child_text("room"));
	if not group then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found"));
		return true;
	elseif not group.members[origin.username] then
		origin.send(st.error_reply(stanza, "auth", "forbidden"));
		return true;
	end
	local reply = st.reply(stanza):tag("load", { xmlns = xmlns_load });
	for _, id in ipairs(sorted_keys(group.members)) do
		reply:text_tag("jid", id .. "@" .. host, { name = group.members[id], role = id == group.admin and "2" or "1" });
	end
	origin.send(reply);
	return true;
end);

-- Messages (with a body, receipts left out) waiting in the user's offline store.
local function offline_count(username)
	local count = 0;
	local data = offline_store:find(username);
	if data then
		for _, message in data do
			if message:get_child("body") and message.attr.id ~= "reply" then count = count + 1; end
		end
	end
	return count;
end

-- offline:message:handler: how many offline messages each bound account has.
module:hook("iq/self/" .. xmlns_bind_offline .. ":offline", function (event)
	local origin, stanza = event.origin, event.stanza;
	local list = json.decode(stanza.tags[1]:get_child_text("binduser") or "");
	local reply = st.reply(stanza):tag("offline", { xmlns = xmlns_bind_offline });
	if type(list) == "table" then
		for _, item in ipairs(list) do
			local id = type(item) == "table" and userid(item.user);
			if id then
				reply:tag("info", { binduser = id, count = tostring(offline_count(id)) }):up();
			end
		end
	end
	origin.send(reply);
	return true;
end);

-- XEP-0013: fetch sends the stored messages (each with its item node), purge removes them. Purge
-- removes only what this session fetched, so a message stored between the two stays for the
-- delivery that follows the client's presence. Smack 3.2.1 sends its purge as a get.
module:hook("iq/self/" .. xmlns_offline .. ":offline", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	if query:get_child("fetch") then
		local fetched = {};
		local data = offline_store:find(origin.username);
		if data then
			for key, message, when in data do
				message:tag("delay", { xmlns = "urn:xmpp:delay", from = host, stamp = datetime.datetime(when) }):up();
				message:tag("offline", { xmlns = xmlns_offline }):tag("item", { node = key }):up():up();
				origin.send(message);
				fetched[#fetched + 1] = key;
			end
		end
		origin.dalvedor_fetched = fetched;
		origin.send(st.reply(stanza));
		return true;
	elseif query:get_child("purge") then
		if origin.dalvedor_fetched then
			for _, key in ipairs(origin.dalvedor_fetched) do
				offline_store:delete(origin.username, { key = key });
			end
			origin.dalvedor_fetched = nil;
		else
			offline_store:delete(origin.username);
		end
		origin.send(st.reply(stanza));
		return true;
	end
end);

-- Receipt for a message stored offline: the recipient's client can't ack it, so the server does,
-- with the message's own time stamp.
module:wrap_event("message/offline/handle", function (handlers, event_name, event_data)
	local stored = handlers(event_name, event_data);
	local stanza = event_data.stanza;
	if stored and stanza:get_child("body") and stanza.attr.id and stanza.attr.id ~= "reply" then
		local stamp = stanza:get_child("time", xmlns_time);
		module:send(st.message({ id = "reply", type = stanza.attr.type or "chat", from = stanza.attr.to, to = stanza.attr.from })
			:tag("reply", { xmlns = xmlns_reply, id = stanza.attr.id }):up()
			:tag("time", { xmlns = xmlns_time, value = stamp and stamp.attr.value or now_ms() }):up());
	end
	return stored;
end);

-- The server time on every message a client sends; it travels with the message to the recipient,
-- the room, its history and the offline store.
local function stamp(event)
	local stanza = event.stanza;
	if stanza.attr.type == "error" then return; end
	stanza:remove_children("time", xmlns_time);
	stanza:add_direct_child(st.stanza("time", { xmlns = xmlns_time, value = now_ms() }));
end
module:hook("pre-message/bare", stamp, 100);
module:hook("pre-message/full", stamp, 100);
module:hook("pre-message/host", stamp, 100);

-- The requester's name on a subscription request (the client shows "<name>申请加你为好友"). Runs
-- before mod_presence, which stores the request while the contact is offline.
module:hook("pre-presence/bare", function (event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "subscribe" then return; end
	stanza:remove_children("name", xmlns_nick);
	stanza:add_direct_child(st.stanza("name", { xmlns = xmlns_nick, value = display_name(event.origin.username) }));
end, 10);

module:hook("resource-unbind", function (event)
	local username = event.session.username;
	local profile = user_store:get(username) or {};
	profile.logout = now_ms();
	user_store:set(username, profile);
end);

-- A session replaced by a new login ends with a bare <conflict/>: Smack 3.2.1 names a stream error
-- after its last child, so a <text/> would hide the condition the client tests.
module:hook("pre-session-close", function (event)
	local reason = event.reason;
	if type(reason) == "table" and reason.condition == "conflict" then
		event.reason = "conflict";
	end
end);

-- What Smack 3.2.1 reads on stanzas to the client: the legacy code 409 on a conflict error (a second
-- registration of an account), jabber:x:delay on delayed messages, and an id on every message (the
-- client calls equals on it).
local function legacy_forms(stanza, session)
	if session.host ~= host then return stanza; end
	if stanza.name == "message" then
		local cloned = false;
		if not stanza.attr.id then
			stanza = st.clone(stanza);
			cloned = true;
			stanza.attr.id = new_id();
		end
		local delay = stanza:get_child("delay", "urn:xmpp:delay");
		local when = delay and datetime.parse(delay.attr.stamp);
		if when and not stanza:get_child("x", "jabber:x:delay") then
			if not cloned then stanza = st.clone(stanza); end
			stanza:add_direct_child(st.stanza("x", { xmlns = "jabber:x:delay", from = delay.attr.from, stamp = datetime.legacy(when) }));
		end
	elseif stanza.name == "iq" and stanza.attr.type == "error" then
		local err = stanza:get_child("error");
		if err and not err.attr.code and err:get_child("conflict", "urn:ietf:params:xml:ns:xmpp-stanzas") then
			stanza = st.clone(stanza);
			stanza:get_child("error").attr.code = "409";
		end
	end
	return stanza;
end

-- The app opens its stream to the address it connects to (its fspackage.host, 127.0.0.N in a
-- side-by-side build) while every JID it uses is on 127.0.0.1: a client's stream header is taken as
-- one to this host.
local function to_this_host(data, session)
	if session.notopen then
		data = data:gsub("(<stream:stream[^>]-%sto=)(['\"])[^'\"]*%2", "%1%2" .. host .. "%2", 1);
	end
	return data;
end

local function new_session(session)
	if session.type ~= "c2s_unauthed" then return; end
	filters.add_filter(session, "bytes/in", to_this_host);
	filters.add_filter(session, "stanzas/out", legacy_forms);
end
filters.add_filter_hook(new_session);

function module.unload()
	filters.remove_filter_hook(new_session);
end
