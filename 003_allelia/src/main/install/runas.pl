#!/usr/bin/perl
# Runs a command line as another user: runas.pl <user> "<command line>" [<start directory>]
# The scheduler must run as root to switch to another user. The exit code is the command's; when the
# switch to the user fails, ERROR4234 and the reason are printed and the exit code is -77.
use strict;

my ($user, $cmd, $dir) = @ARGV;

sub fail {
    print "ERROR4234 runas: $_[0]\n";
    exit(-77);
}

fail("no user or command given") unless defined $user && defined $cmd;
my ($name, $pw, $uid, $gid, $quota, $comment, $gcos, $home, $shell) = getpwnam($user);
fail("unknown user $user") unless defined $uid;

my @groups = ($gid);
while (my ($gname, $gpw, $id, $members) = getgrent()) {
    push(@groups, $id) if grep { $_ eq $user } split(/\s+/, $members);
}
endgrent();

$( = $gid;
$) = "$gid @groups";
$< = $> = $uid;
fail("cannot switch to user $user: $!") if $< != $uid || $> != $uid;

$ENV{HOME} = $home;
$ENV{USER} = $ENV{LOGNAME} = $user;
if (defined $dir && $dir ne '') {
    chdir($dir) or fail("cannot change to directory $dir: $!");
}
exec('/bin/sh', '-c', $cmd) or fail("cannot run /bin/sh: $!");
