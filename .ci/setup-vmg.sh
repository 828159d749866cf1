#!/usr/bin/env bash
# VM guests: a real Linux guest for the Vmg tests - an SSH server on 127.0.0.1:22022 with the
# user vmguest (password Guest-Pass1), reached with PuTTY's plink as VmCommands builds it, with
# sysstat's iostat for the disk activity test - and plink's cache holding its host key, since the
# agent runs plink without a terminal to confirm it.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v plink >/dev/null || ! [ -x /usr/sbin/sshd ] || ! command -v iostat >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq openssh-server putty-tools sysstat >/dev/null
fi
id vmguest >/dev/null 2>&1 || useradd -m -s /bin/sh vmguest
echo 'vmguest:Guest-Pass1' | chpasswd
dir=/tmp/vmg-sshd
mkdir -p "$dir" /run/sshd
[ -f "$dir/host_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$dir/host_key"
cat > "$dir/sshd_config" <<CONF
Port 22022
ListenAddress 127.0.0.1
HostKey $dir/host_key
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
PidFile $dir/sshd.pid
CONF
if ! { [ -f "$dir/sshd.pid" ] && kill -0 "$(cat "$dir/sshd.pid")" 2>/dev/null; }; then
  /usr/sbin/sshd -f "$dir/sshd_config"
fi
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/22022) 2>/dev/null && break
  sleep 0.2
done
# a key cached for this address earlier (another host key) would make plink refuse the guest
[ -f "$HOME/.putty/sshhostkeys" ] && sed -i '/@22022:127\.0\.0\.1 /d' "$HOME/.putty/sshhostkeys"
echo y | plink -ssh -P 22022 -pw Guest-Pass1 vmguest@127.0.0.1 true >/dev/null 2>&1
plink -batch -ssh -P 22022 -pw Guest-Pass1 vmguest@127.0.0.1 true
echo "VM guests: SSH guest on 127.0.0.1:22022 ready"
