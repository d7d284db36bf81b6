#!/usr/bin/env bash
# Starts and stops the XMPP stand-in for the school's chat server: Debian's Prosody with
# prosody.cfg.lua and mod_dalvedor.lua from this folder.
#   stubs/xmpp/start.sh [-f] [WORKDIR [ADDRESS]]   start; prints the pid once ADDRESS:5222 accepts
#                                                   (-f: in the foreground, until stopped)
#   stubs/xmpp/start.sh stop [WORKDIR]              stop the server started with WORKDIR
# WORKDIR (default target/xmpp) gets the runtime config, the data, the log and the pid file.
# ADDRESS (default 127.0.0.1) is the address to listen on, the app's fspackage.host.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"

foreground=""
if [ "${1:-}" = "-f" ]; then foreground=1; shift; fi
if [ "${1:-}" = "stop" ]; then
	work="${2:-$here/../../target/xmpp}"
	[ -f "$work/prosody.pid" ] || { echo "no prosody.pid in $work" >&2; exit 1; }
	pid="$(cat "$work/prosody.pid")"
	kill "$pid" 2>/dev/null || true
	for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
	rm -f "$work/prosody.pid"
	echo "stopped $pid"
	exit 0
fi

work="$(mkdir -p "${1:-$here/../../target/xmpp}" && cd "${1:-$here/../../target/xmpp}" && pwd)"
addr="${2:-127.0.0.1}"
if [ -f "$work/prosody.pid" ] && kill -0 "$(cat "$work/prosody.pid")" 2>/dev/null; then
	echo "already running: $(cat "$work/prosody.pid")" >&2
	exit 1
fi
mkdir -p "$work/data" "$work/certs"
cat > "$work/prosody.cfg.lua" <<EOF
-- Written by stubs/xmpp/start.sh; the settings are in $here/prosody.cfg.lua.
data_path = "$work/data"
pidfile = "$work/prosody.pid"
log = { info = "$work/prosody.log" }
plugin_paths = { "$here" }
c2s_interfaces = { "$addr" }
Include "$here/prosody.cfg.lua"
EOF

if [ -n "$foreground" ]; then
	echo $$ > "$work/prosody.pid"
	exec prosody -F --config "$work/prosody.cfg.lua"
fi
prosody -F --config "$work/prosody.cfg.lua" > "$work/prosody.out" 2>&1 &
pid=$!
echo "$pid" > "$work/prosody.pid"
for _ in $(seq 100); do
	if ! kill -0 "$pid" 2>/dev/null; then
		echo "prosody exited; see $work/prosody.out and $work/prosody.log" >&2
		rm -f "$work/prosody.pid"
		exit 1
	fi
	if (exec 3<>"/dev/tcp/$addr/5222") 2>/dev/null; then
		echo "$pid"
		exit 0
	fi
	sleep 0.2
done
echo "prosody did not open $addr:5222; see $work/prosody.log" >&2
kill "$pid" 2>/dev/null || true
rm -f "$work/prosody.pid"
exit 1
