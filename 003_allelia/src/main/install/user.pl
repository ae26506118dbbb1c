#!/usr/bin/perl
# Tells whether a user exists on this host: user.pl <user>
# Exit code 1 when the user exists; otherwise 0 and a message.
use strict;

my $user = shift;
exit(1) if defined $user && defined getpwnam($user);
print "User " . (defined $user ? $user : "") . " does not exist on this host\n";
exit(0);
