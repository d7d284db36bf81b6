-- Prosody configuration of the XMPP stand-in for the school's chat server (Openfire with the
-- school's own plugin, which mod_dalvedor.lua in this folder stands in for). start.sh writes the
-- runtime config: the paths (data_path, pidfile, log, plugin_paths) and the listening address,
-- then this file.

run_as_root = true -- CI runs as root; with mod_posix left out prosody stays in the foreground
modules_disabled = { "posix", "s2s" }
modules_enabled = {
	"roster";
	"legacyauth"; -- XEP-0078: the client logs in with SASL off
	"register"; -- XEP-0077: the client registers before each login
	"offline";
	"dalvedor";
}

c2s_ports = { 5222 }
c2s_require_encryption = false -- no certificate, no STARTTLS offered (Smack would insist on TLS)
allow_unencrypted_plain_auth = true
allow_registration = true
additional_registration_fields = { "name" }

-- Every JID in the app is <userid>@127.0.0.1.
VirtualHost "127.0.0.1"

-- The groups' rooms: made, filled and destroyed by mod_dalvedor; clients only join them.
Component "conference.127.0.0.1" "muc"
	modules_enabled = { "dalvedor" }
	restrict_room_creation = true
