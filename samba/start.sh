#!/usr/bin/env bash
# Starts the SMB services the tests and the example use, on this machine only (safe to run again):
# - smbd on 127.0.0.1:445, sharing target/samba/share as the guest share "media" (SMB1, for jcifs 1.3.17);
# - nmbd as a WINS server in the network namespace "varsmb" (198.18.0.2, reached through a veth pair
#   from 198.18.0.1), holding one record: the name that VaRSMB.GetIp asks for, at 198.18.0.2.
set -euo pipefail
dir="$(cd "$(dirname "$0")/.." && pwd)/target/samba"
ns=varsmb
wins=198.18.0.2

# this checkout's daemons, or another checkout's, holding the same port and name (killed outright:
# a stopping nmbd first releases its names from the WINS server that it is itself, and can hang there)
pkill -KILL -f "target/samba/(smbd|nmbd).conf" || true
sleep 0.5
mkdir -p "$dir/share" "$dir/smbd"/{private,lock,state,cache,pid} "$dir/nmbd"/{private,lock,state,cache,pid}

if ! ip netns list | grep -qw "$ns"; then
  ip netns add "$ns"
  ip link add "${ns}0" type veth peer name "${ns}1"
  ip link set "${ns}1" netns "$ns"
  ip addr add 198.18.0.1/30 dev "${ns}0"
  ip link set "${ns}0" up
  ip netns exec "$ns" ip addr add "$wins/30" dev "${ns}1"
  ip netns exec "$ns" ip link set "${ns}1" up
  ip netns exec "$ns" ip link set lo up
fi

# settings both daemons share: their own folders, no printers
common() {
  cat <<CONF
[global]
  private dir = $dir/$1/private
  lock directory = $dir/$1/lock
  state directory = $dir/$1/state
  cache directory = $dir/$1/cache
  pid directory = $dir/$1/pid
  log file = $dir/$1.log
  bind interfaces only = yes
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
CONF
}

{ common smbd; cat <<CONF
  interfaces = lo
  smb ports = 445
  disable netbios = yes
  server min protocol = NT1
  map to guest = Bad User
  guest account = root
[media]
  path = $dir/share
  guest ok = yes
  read only = yes
CONF
} > "$dir/smbd.conf"

{ common nmbd; cat <<CONF
  interfaces = ${ns}1
  wins support = yes
CONF
} > "$dir/nmbd.conf"
# VaRSMB.GetIp asks for "media-host", which jcifs sends as MEDIA-HOST, type 0x00
printf '"MEDIA-HOST#00" 0 %s 66R\n' "$wins" > "$dir/nmbd/state/wins.dat"

setsid smbd --foreground --no-process-group -s "$dir/smbd.conf" < /dev/null > "$dir/smbd.out" 2>&1 &
setsid ip netns exec "$ns" nmbd --foreground --no-process-group -s "$dir/nmbd.conf" < /dev/null > "$dir/nmbd.out" 2>&1 &

for i in $(seq 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && ip netns exec "$ns" ss -lun | grep -q "$wins:137"; then
    echo "samba: smbd on 127.0.0.1:445 (share media: $dir/share), nmbd WINS on $wins"
    exit 0
  fi
  sleep 0.2
done
echo "samba did not start: see $dir/*.log" >&2
exit 1
